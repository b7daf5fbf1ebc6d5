/*
 * Draws a fixed green target at the view centre. It adds no points to the projection batch and
 * keeps none, so addTo and prepareDraw do nothing and draw only uses the view size and drawRadius.
 */
package com.dalsatec.tools.compass.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalsatec.tools.compass.math.Vector3;

import java.util.List;

/**
 * A fixed crosshair and circle at the centre of the view, where the camera points.
 */
public class ReticleComponent implements DrawingComponent {

    @Override
    public void addTo(List<Vector3> batch) {
    }

    @Override
    public void prepareDraw() {
    }

    @Override
    public void draw(Canvas canvas, float drawRadius, float textRotation, int width, int height,
                     Paint paint, Paint textPaint) {
        // The circle radius is a tenth of drawRadius and each line reaches twice that from the
        // centre; drawRadius 500 gives a 50-pixel radius and 200-pixel lines.
        float x = width / 2.0f, y = height / 2.0f, size = drawRadius * 0.1f;
        paint.setStyle(Paint.Style.STROKE);
        // At least 2 pixels wide, so the reticle stays visible on small views.
        paint.setStrokeWidth(Math.max(2.0f, drawRadius / 150.0f));
        paint.setColor(Color.GREEN);
        canvas.drawCircle(x, y, size, paint);
        canvas.drawLine(x - 2 * size, y, x + 2 * size, y, paint);
        canvas.drawLine(x, y - 2 * size, x, y + 2 * size, paint);
    }
}
