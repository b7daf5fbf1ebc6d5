package com.dalsatec.tools.compass.math;

import java.util.Arrays;

/**
 * A 4x4 matrix kept column by column (val[column * 4 + row]), as OpenGL keeps them. A rotation
 * matrix from SensorManager, which is written row by row, is therefore read as its transpose:
 * it turns world (east, north, up) directions into device directions.
 */
public class Matrix4 {

    public final float[] val = new float[16];

    public Matrix4() {
        idt();
    }

    public Matrix4 set(float[] values) {
        // Takes exactly the first 16 values; a shorter array makes arraycopy throw.
        System.arraycopy(values, 0, val, 0, 16);
        return this;
    }

    public Matrix4 idt() {
        Arrays.fill(val, 0.0f);
        val[0] = val[5] = val[10] = val[15] = 1.0f;
        return this;
    }

    /**
     * Multiplies this matrix by the given one from the right (this = this * matrix), so
     * a.mul(b).mul(c) applies c first.
     */
    public Matrix4 mul(Matrix4 matrix) {
        // The result goes to a new array, so a matrix can be multiplied by itself, as in a.mul(a),
        // without reading values it has already overwritten.
        float[] result = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += val[k * 4 + row] * matrix.val[column * 4 + k];
                }
                result[column * 4 + row] = sum;
            }
        }
        return set(result);
    }

    /**
     * Orthographic projection of the box x..x+width, y..y+height, near 0, far 1 onto -1..1.
     */
    public Matrix4 setToOrtho2D(float x, float y, float width, float height) {
        idt();
        // For x 0 and width 100: val[0] is 0.02 and val[12] is -1, so 0 maps to -1 and 100 to 1.
        val[0] = 2.0f / width;
        val[5] = 2.0f / height;
        val[10] = -2.0f;
        val[12] = -(2.0f * x + width) / width;
        val[13] = -(2.0f * y + height) / height;
        val[14] = -1.0f;
        return this;
    }

    /**
     * Perspective projection looking down -z. The field of view, in degrees, spans the longer
     * side of a view whose width / height is the given aspect ratio.
     */
    public Matrix4 setToProjection(float near, float far, float fovDegrees, float aspectRatio) {
        float focal = (float) (1.0 / Math.tan(Math.toRadians(fovDegrees) / 2.0));
        Arrays.fill(val, 0.0f);
        // For a fov of 60, focal is about 1.732. At aspect 2 the scales are x 1.732 and y 3.464;
        // at aspect 0.5 they are x 3.464 and y 1.732, so the fov always spans the longer side.
        val[0] = aspectRatio > 1.0f ? focal : focal / aspectRatio;
        val[5] = aspectRatio > 1.0f ? focal * aspectRatio : focal;
        val[10] = (far + near) / (near - far);
        // Sets w = -z, so the divide is by the distance in front of the eye.
        val[11] = -1.0f;
        val[14] = 2.0f * far * near / (near - far);
        return this;
    }
}
