/*
 * Mutable base holder for the fields the measurement types share. Setters store any value as
 * given, null strings included, with no checks, and subclasses add the readings of one tool.
 */
package com.dalsatec.model;

/**
 * A saved measurement: its row id, title, unit, note and date (epoch milliseconds).
 */
public class Measurement {

    private long id;
    private String title;
    private String unit;
    private String note;
    /**
     * Epoch milliseconds; the protractor record screen sets it from System.currentTimeMillis().
     */
    private long date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
