package com.velretia.tonio.common.bean;

/**
 * One picture of the device, by its file path.
 */
public class Photoc {

    private final String path;

    public Photoc(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
