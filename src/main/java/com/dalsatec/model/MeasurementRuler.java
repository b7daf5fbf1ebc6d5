package com.dalsatec.model;

/**
 * A ruler measurement: a length, or the length, width and area of a rectangle.
 */
public class MeasurementRuler extends Measurement {

    /**
     * Floats, unlike the other measurements' doubles. area is set on its own, not derived here
     * from length and width.
     */
    private float length;
    private float width;
    private float area;

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }
}
