/*
 * Declares a single contract taking a Matrix4, a screen rotation and a float array.
 */
package com.dalsatec.tools.compass;

import com.dalsatec.tools.compass.math.Matrix4;

public interface OrientationCalculator {
	void getOrientation(Matrix4 matrix, int screenRotation, float[] values);
}
