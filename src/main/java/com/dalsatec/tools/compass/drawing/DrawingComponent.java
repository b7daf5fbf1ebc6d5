package com.dalsatec.tools.compass.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalsatec.tools.compass.math.Vector3;

import java.util.List;

/**
 * A part of the compass overlay. Its points live on the unit sphere, stored as (east, south,
 * down), and the overlay projects them in place to screen pixels, with z > 0 in front.
 */
public interface DrawingComponent {

    /** Adds the points to be projected to the overlay's batch. */
    void addTo(List<Vector3> batch);

    /** Keeps a copy of the projected points for the next draw. */
    void prepareDraw();

    /** Draws the component; text is turned by textRotation degrees, minus the device's roll. */
    void draw(Canvas canvas, float drawRadius, float textRotation, int width, int height,
              Paint paint, Paint textPaint);
}
