/*
 * Mutable holder matching the laser level table's columns. Bearing is a String, matching that
 * table's TEXT column, while the readings are doubles. The unit inherited from Measurement has no
 * column in that table.
 */
package com.dalsatec.model;

/**
 * A laser level measurement: the angle with the device's azimuth, pitch, roll and bearing.
 */
public class MeasurementLaser extends Measurement {

    private double angle;
    private double azimuth;
    private double pitch;
    private double roll;
    private String bearing;

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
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

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }
}
