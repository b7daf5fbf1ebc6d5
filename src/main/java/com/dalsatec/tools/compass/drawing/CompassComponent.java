package com.dalsatec.tools.compass.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalsatec.tools.compass.math.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * The compass sphere: meridians every 30 degrees with north in red, parallels every 30 degrees
 * with the horizon in yellow, and N, E, S, W and the bearings between them on the horizon.
 */
public class CompassComponent implements DrawingComponent {

    /**
     * GRID is the spacing in degrees between lines and labels; SEGMENT is the spacing between
     * points along a line.
     */
    private static final int GRID = 30;
    private static final int SEGMENT = 10;

    /** Unit-sphere position of each point: (east, south, down). */
    private final List<float[]> mSphere = new ArrayList<float[]>();
    private final List<Vector3> mPoints = new ArrayList<Vector3>();
    /** Each line: its first point, its number of points and its colour. */
    private final List<int[]> mLines = new ArrayList<int[]>();
    private final List<String> mLabels = new ArrayList<String>();
    private int mFirstLabel;
    /** x, y, z of each projected point, copied for drawing. */
    private float[] mDrawn = new float[0];

    public CompassComponent() {
        // 12 meridians, each of 19 points from -90 to 90 inclusive.
        for (int azimuth = 0; azimuth < 360; azimuth += GRID) {
            int first = mSphere.size();
            for (int altitude = -90; altitude <= 90; altitude += SEGMENT) {
                addPoint(azimuth, altitude);
            }
            mLines.add(new int[]{first, mSphere.size() - first, azimuth == 0 ? Color.RED : Color.WHITE});
        }
        // Parallels at -60, -30, 0, 30 and 60, each of 37 points from 0 to 360 inclusive, so the
        // last point closes the ring.
        for (int altitude = -90 + GRID; altitude < 90; altitude += GRID) {
            int first = mSphere.size();
            for (int azimuth = 0; azimuth <= 360; azimuth += SEGMENT) {
                addPoint(azimuth, altitude);
            }
            mLines.add(new int[]{first, mSphere.size() - first, altitude == 0 ? Color.YELLOW : Color.WHITE});
        }
        // The 12 label points come after all line points, and mFirstLabel is their first index
        // into mPoints and mDrawn.
        mFirstLabel = mSphere.size();
        for (int azimuth = 0; azimuth < 360; azimuth += GRID) {
            addPoint(azimuth, 0);
            // 0, 90, 180 and 270 become N, E, S and W; the others show their degrees, such as
            // "30".
            mLabels.add(azimuth % 90 == 0 ? "NESW".substring(azimuth / 90, azimuth / 90 + 1)
                    : String.valueOf(azimuth));
        }
    }

    private void addPoint(double azimuth, double altitude) {
        double a = Math.toRadians(azimuth), h = Math.toRadians(altitude);
        // Azimuth 0 on the horizon gives (0, -1, 0), north as negative south; azimuth 90 gives (1,
        // 0, 0), east; altitude 90 gives z = -1, up.
        mSphere.add(new float[]{(float) (Math.sin(a) * Math.cos(h)),
                (float) (-Math.cos(a) * Math.cos(h)), (float) -Math.sin(h)});
        // The projected copy starts at the origin; resetPoints fills it from mSphere.
        mPoints.add(new Vector3(0.0f, 0.0f, 0.0f));
    }

    /** Puts every point back on the unit sphere before the overlay projects them again. */
    public void resetPoints() {
        for (int i = 0; i < mPoints.size(); i++) {
            float[] p = mSphere.get(i);
            mPoints.get(i).set(p[0], p[1], p[2]);
        }
    }

    @Override
    public void addTo(List<Vector3> batch) {
        // The Vector3 objects themselves are added, in mPoints order, so projecting the batch in
        // place moves this component's points.
        batch.addAll(mPoints);
    }

    @Override
    public void prepareDraw() {
        // Built in full before it is assigned, so mDrawn is always a complete copy.
        float[] drawn = new float[mPoints.size() * 3];
        for (int i = 0; i < mPoints.size(); i++) {
            Vector3 p = mPoints.get(i);
            drawn[i * 3] = p.x;
            drawn[i * 3 + 1] = p.y;
            drawn[i * 3 + 2] = p.z;
        }
        mDrawn = drawn;
    }

    @Override
    public void draw(Canvas canvas, float drawRadius, float textRotation, int width, int height,
                     Paint paint, Paint textPaint) {
        float[] p = mDrawn;
        // Before the first prepareDraw there is nothing to draw.
        if (p.length == 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1.0f, drawRadius / 200.0f));
        for (int[] line : mLines) {
            paint.setColor(line[2]);
            // Segments join neighbouring points of a line, so a line of n points gives n - 1
            // segments. A segment with either end behind the viewer is dropped whole, not clipped.
            for (int i = line[0] * 3; i < (line[0] + line[1] - 1) * 3; i += 3) {
                // only what lies in front of the viewer is drawn
                if (p[i + 2] > 0 && p[i + 5] > 0) {
                    canvas.drawLine(p[i], p[i + 1], p[i + 3], p[i + 4], paint);
                }
            }
        }
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(drawRadius / 10.0f);
        for (int i = 0; i < mLabels.size(); i++) {
            int k = (mFirstLabel + i) * 3;
            if (p[k + 2] > 0) {
                // Label 0 is N, red like the north meridian.
                textPaint.setColor(i == 0 ? Color.RED : Color.WHITE);
                canvas.save();
                // the roll is 90 when the device is upright, so the text is turned back by that
                canvas.rotate(textRotation + 90.0f, p[k], p[k + 1]);
                canvas.drawText(mLabels.get(i), p[k], p[k + 1], textPaint);
                canvas.restore();
            }
        }
    }
}
