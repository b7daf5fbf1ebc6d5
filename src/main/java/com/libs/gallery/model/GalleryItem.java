/*
 * A plain holder for an image file's name, path, size and last-modified time, filled through its
 * setters, which store each value as given without any checks.
 */
package com.libs.gallery.model;

/**
 * An image file of the gallery.
 */
public class GalleryItem {

    private String name;
    private String path;
    private long size;
    private long dateLastModified;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateLastModified(long dateLastModified) {
        this.dateLastModified = dateLastModified;
    }
}
