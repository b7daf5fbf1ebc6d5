package com.dalsatec.tools.compass;

import android.view.Surface;

import com.dalsatec.tools.compass.math.Matrix4;

/**
 * Reads bearing, pitch and roll in degrees from a SensorManager rotation matrix (device to world,
 * stored as it comes, row by row), already remapped by the activity for the 90 and 270 degree
 * screen rotations.
 */
public class OrientationCalculatorImpl implements OrientationCalculator {

    @Override
    public void getOrientation(Matrix4 matrix, int screenRotation, float[] values) {
        // The rotation matrix is read as rows, m[row * 4 + column]: m[2], m[6], m[10] is the
        // device's z axis and m[1], m[5], m[9] its y axis, in world coordinates.
        float[] m = matrix.val;
        // The upside-down screen is not remapped: its axes are the device's x and y reversed.
        float flip = (screenRotation == Surface.ROTATION_180) ? -1.0f : 1.0f;

        // Where the camera looks (the device's -z) and where the top of the screen points, in
        // world coordinates (east, north, up).
        float viewEast = -m[2], viewNorth = -m[6], viewUp = -m[10];
        float topEast = flip * m[1], topNorth = flip * m[5];

        // Bearing, 0 to 360: the heading of the camera, handing over to the top of the screen only
        // as the camera nears the ground or the sky, where its own heading is lost.
        float weight = viewUp * viewUp * viewUp * viewUp;
        // The weight is viewUp to the fourth power. At 45° up, viewUp ≈ 0.71 gives a weight of
        // 0.25; straight down gives 1, where the top of the screen counts fully.
        values[0] = degrees360(Math.atan2(viewEast + weight * topEast, viewNorth + weight * topNorth));
        // Pitch, -90 (camera to the ground) to 90 (camera to the sky).
        values[1] = (float) Math.toDegrees(Math.asin(Math.max(-1.0f, Math.min(1.0f, viewUp))));
        // Roll, 0 to 360: the direction of world up in the screen plane, 90 when held upright.
        values[2] = degrees360(Math.atan2(flip * m[9], flip * m[8]));
    }

    private static float degrees360(double radians) {
        // atan2 gives -180 to 180 degrees; adding 360 before the remainder maps it to 0..360, so
        // -90 becomes 270.
        return (float) ((Math.toDegrees(radians) + 360.0) % 360.0);
    }
}
