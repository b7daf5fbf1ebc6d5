package com.dalsatec.tools.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dalsatec.tools.compass.math.Matrix4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Checks the overlay's projection by where it draws the horizon labels on a 480 x 800 canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassGeometryTest {

    /** Rotation matrix of a device held upright, its camera to the north. */
    private static Matrix4 uprightFacingNorth() {
        // (x, y, z, w) = (sin 45°, 0, 0, cos 45°) is a 90 degree turn about x, which stands a flat
        // device up.
        float s = (float) Math.sqrt(0.5);
        float[] m = new float[16];
        // A 16-element array gets the 4 x 4 form of the rotation matrix, which Matrix4.set takes
        // as it is.
        SensorManager.getRotationMatrixFromVector(m, new float[]{s, 0, 0, s});
        return new Matrix4().set(m);
    }

    /** Draws the overlay, 480 x 800, turned upright to the north, and gives the x of a label. */
    private static float labelX(OverlayView overlay, String label) {
        // 0x40000000 is MeasureSpec.EXACTLY, so the view is measured at exactly 480 x 800.
        overlay.measure(480 | 0x40000000, 800 | 0x40000000);
        overlay.layout(0, 0, 480, 800);
        overlay.rotateView(uprightFacingNorth());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            if (shadow.getDrawnTextEvent(i).text.equals(label)) {
                // Upright, the horizon passes through the screen's middle row, y = 400.
                assertEquals(400, shadow.getDrawnTextEvent(i).y, 0.5f);
                return shadow.getDrawnTextEvent(i).x;
            }
        }
        throw new AssertionError(label + " not drawn");
    }

    @Test
    public void overlayProjectsTheHorizonLabels() {
        OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication());
        overlay.setPerspectiveProjection(true);
        // 90 degrees over the 800 pixel height puts 400 pixels either side of centre at tan 45°, a
        // focal length of 400. So 30 degrees lands at 240 + 400·tan 30° ≈ 470.9.
        overlay.setFOV(90);
        // 30 degrees right of the view axis, 90 degrees across the 800 pixel height
        assertEquals(240 + Math.tan(Math.toRadians(30)) * 400, labelX(overlay, "30"), 0.5f);
        assertEquals(240, labelX(overlay, "N"), 0.5f);

        overlay.setPerspectiveProjection(false);
        overlay.setOrthograhicScale(0.5f);
        // the unit sphere spans the width at scale 0.5: sin 30 of a 240 pixel radius
        assertEquals(240 + 120, labelX(overlay, "30"), 0.5f);
    }

    @Test
    public void upsideDownOverlayFollowsTheDevice() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // Set before the overlay is made.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication());
        overlay.setPerspectiveProjection(true);
        overlay.setFOV(90);
        // the screen is turned half way against the device, so east of the camera lies to its left
        assertEquals(240, labelX(overlay, "N"), 0.5f);
        // 240 - 230.9 ≈ 9.1.
        assertEquals(240 - Math.tan(Math.toRadians(30)) * 400, labelX(overlay, "30"), 0.5f);
        // the bearing stays north, the roll turns with the screen
        assertArrayEquals(new float[]{0, 0, 270}, overlay.mDerivedDeviceOrientation, 1e-3f);
    }
}
