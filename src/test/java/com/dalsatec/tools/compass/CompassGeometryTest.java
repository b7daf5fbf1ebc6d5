package com.dalsatec.tools.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dalsatec.tools.compass.camera.CameraPreviewLayer;
import com.dalsatec.tools.compass.math.Matrix4;
import com.dalsatec.tools.compass.math.Vector4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CompassGeometryTest {

    /** Rotation matrix of a device held upright, its camera to the north. */
    private static Matrix4 uprightFacingNorth() {
        float s = (float) Math.sqrt(0.5);
        float[] m = new float[16];
        SensorManager.getRotationMatrixFromVector(m, new float[]{s, 0, 0, s});
        return new Matrix4().set(m);
    }

    @Test
    public void matricesApplyRightToLeftAndKeepW() {
        Matrix4 translate = new Matrix4().set(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 5, 0, 0, 1});
        Matrix4 scale = new Matrix4().setToOrtho2D(0, 0, 1, -1);
        Vector4 v = new Vector4().set(1, 1, 1, 1).mul(new Matrix4().mul(scale).mul(translate));
        // translated to (6, 1, 1) first, then x doubled and shifted, y flipped, z to -2z - 1
        assertArrayEquals(new float[]{11, -3, -3, 1}, new float[]{v.x, v.y, v.z, v.w}, 1e-5f);
        v.set(1, 1, 1, 0).mul(translate);
        assertArrayEquals(new float[]{1, 1, 1, 0}, new float[]{v.x, v.y, v.z, v.w}, 1e-5f);
    }

    @Test
    public void perspectiveFieldOfViewSpansTheLongerSide() {
        Vector4 v = new Vector4();
        // 45 degrees right and up of the view axis, with a 90 degree field of view
        v.set(1, 1, -1, 0).mul(new Matrix4().setToProjection(0.5f, 1000, 90, 0.5f));
        assertEquals(1, v.y / v.w, 1e-5f);
        assertEquals(2, v.x / v.w, 1e-5f);
        v.set(1, 1, -1, 0).mul(new Matrix4().setToProjection(0.5f, 1000, 90, 2));
        assertEquals(1, v.x / v.w, 1e-5f);
        assertEquals(2, v.y / v.w, 1e-5f);
    }

    @Test
    public void orientationTurnsWithTheUpsideDownScreen() {
        float[] values = new float[3];
        new OrientationCalculatorImpl().getOrientation(uprightFacingNorth(), Surface.ROTATION_180, values);
        assertArrayEquals(new float[]{0, 0, 270}, values, 1e-3f);
        // lying flat, top to the north: the upside-down screen's top points south
        new OrientationCalculatorImpl().getOrientation(new Matrix4(), Surface.ROTATION_180, values);
        assertEquals(180, values[0], 1e-3f);
        assertEquals(-90, values[1], 1e-3f);
    }

    /** Draws the overlay, 480 x 800, turned upright to the north, and gives the x of a label. */
    private static float labelX(OverlayView overlay, String label) {
        overlay.measure(480 | 0x40000000, 800 | 0x40000000);
        overlay.layout(0, 0, 480, 800);
        overlay.rotateView(uprightFacingNorth());
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            if (shadow.getDrawnTextEvent(i).text.equals(label)) {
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
    public void previewLayerReportsTheCroppedFieldOfView() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        final float[] reported = new float[6];
        CameraPreviewLayer layer = new CameraPreviewLayer(RuntimeEnvironment.getApplication(),
                (width, height, fovH, fovV, adjustedH, adjustedV) ->
                        System.arraycopy(new float[]{width, height, fovH, fovV, adjustedH, adjustedV}, 0, reported, 0, 6));
        layer.setCamera(camera);
        // the 640 x 480 preview stands on its side and covers the 480 x 800 portrait layer at 600 x 800
        layer.layout(0, 0, 480, 800);
        float croppedH = (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(22.5)) * 0.8));
        assertArrayEquals(new float[]{480, 800, 45, 60, croppedH, 60}, reported, 1e-3f);
    }

    @Test
    public void upsideDownOverlayFollowsTheDevice() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication());
        overlay.setPerspectiveProjection(true);
        overlay.setFOV(90);
        // the screen is turned half way against the device, so east of the camera lies to its left
        assertEquals(240, labelX(overlay, "N"), 0.5f);
        assertEquals(240 - Math.tan(Math.toRadians(30)) * 400, labelX(overlay, "30"), 0.5f);
    }
}
