/*
 * Callback that receives each newly computed rotation matrix.
 */
package com.dalsatec.tools.compass.rotation;

public interface RotationUpdateDelegate
{

    public void onRotationUpdate(float[] rotationMatrix);
}
