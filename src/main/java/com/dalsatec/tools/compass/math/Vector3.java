/*
 * A mutable 3D vector with public float fields; set overwrites them in place and returns this for
 * chaining.
 */
package com.dalsatec.tools.compass.math;

public class Vector3 {

    public float x, y, z;

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }
}
