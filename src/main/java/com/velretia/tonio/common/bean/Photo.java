/*
 * Holds one picture's file path, set once at construction and never changed.
 */
package com.velretia.tonio.common.bean;

/**
 * One picture of the device, by its file path.
 */
public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
