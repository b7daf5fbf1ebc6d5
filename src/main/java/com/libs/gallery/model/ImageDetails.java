/*
 * A plain mutable record: each getter returns exactly what its setter stored, with no checks or
 * conversion, so null strings and any double values pass through. The numbers hold the
 * measurement, bearing holds a text, and the last four strings hold the EXIF texts.
 */
package com.libs.gallery.model;

/**
 * The measurement and EXIF texts saved with a captured image, found again by the image's name.
 */
public class ImageDetails {

    /**
     * Set only through setId; nothing in this class assigns it or checks that it is unique.
     */
    private long id;
    private String name;
    private long dateLastModified;
    /**
     * Angle, azimuth, pitch and roll are stored as given; no range or unit is enforced here.
     */
    private double angle;
    private double azimuth;
    private double pitch;
    private double roll;
    /**
     * Kept as text, unlike the numeric angles above it.
     */
    private String bearing;
    /**
     * These four EXIF texts may be null when they were never set.
     */
    private String artist;
    private String copyright;
    private String comment;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(long dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
