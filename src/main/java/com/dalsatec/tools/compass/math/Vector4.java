package com.dalsatec.tools.compass.math;

/**
 * A homogeneous vector; w is 1 for a point, 0 for a direction, and after a perspective
 * projection it holds the divisor.
 */
public class Vector4 {

    public float x, y, z, w;

    public Vector4 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * Transforms this vector by the matrix (this = matrix * this), w included.
     */
    public Vector4 mul(Matrix4 matrix) {
        float[] m = matrix.val;
        // The four sums use the old x, y, z and w, because set() runs only after all its arguments
        // are computed. The matrix is read column-major: for a point (w 1), m[12], m[13] and m[14]
        // add to x, y and z.
        return set(x * m[0] + y * m[4] + z * m[8] + w * m[12],
                x * m[1] + y * m[5] + z * m[9] + w * m[13],
                x * m[2] + y * m[6] + z * m[10] + w * m[14],
                x * m[3] + y * m[7] + z * m[11] + w * m[15]);
    }
}
