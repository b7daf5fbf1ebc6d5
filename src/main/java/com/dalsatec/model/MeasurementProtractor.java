package com.dalsatec.model;

/**
 * A protractor measurement: the angle between the arms with the device's pitch and roll.
 */
public class MeasurementProtractor extends Measurement {

    /**
     * Degrees. ActivityRecordProtractor fills all three from float extras, so they carry only
     * float precision.
     */
    private double angle;
    private double pitch;
    private double roll;

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public double getRoll() {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }
}
