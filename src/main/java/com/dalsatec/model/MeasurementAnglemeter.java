/*
 * Mutable holder whose fields map onto the three angle meter tables: angleSingle to the single
 * table's angle, angle1, angle2 and angleDiff to the difference table's angle1, angle2 and
 * difference, and angleHorizontal and angleVertical to the bubble level columns. Only the fields
 * of the kind being recorded carry meaning, and the rest stay 0.0. Nothing here derives angleDiff
 * from the two angles, so callers must set it themselves.
 */
package com.dalsatec.model;

/**
 * An angle meter measurement: a single angle, two angles and their difference, or the bubble level's
 * horizontal and vertical angles.
 */
public class MeasurementAnglemeter extends Measurement {

    private double angleSingle;
    private double angle1;
    private double angle2;
    private double angleDiff;
    private double angleHorizontal;
    private double angleVertical;

    public double getAngleSingle() {
        return angleSingle;
    }

    public void setAngleSingle(double angleSingle) {
        this.angleSingle = angleSingle;
    }

    public double getAngle1() {
        return angle1;
    }

    public void setAngle1(double angle1) {
        this.angle1 = angle1;
    }

    public double getAngle2() {
        return angle2;
    }

    public void setAngle2(double angle2) {
        this.angle2 = angle2;
    }

    public double getAngleDiff() {
        return angleDiff;
    }

    public void setAngleDiff(double angleDiff) {
        this.angleDiff = angleDiff;
    }

    public double getAngleHorizontal() {
        return angleHorizontal;
    }

    public void setAngleHorizontal(double angleHorizontal) {
        this.angleHorizontal = angleHorizontal;
    }

    public double getAngleVertical() {
        return angleVertical;
    }

    public void setAngleVertical(double angleVertical) {
        this.angleVertical = angleVertical;
    }
}
