/*
 * Groups pictures under a folder name for the picker; getPhotoList returns the folder's own list
 * rather than a copy, so callers fill it directly.
 */
package com.velretia.tonio.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures as the picker lists it: its name, its pictures and whether it is the
 * one shown.
 */
public class PhotoFolder {

    private final String name;
    private final List<Photo> photoList = new ArrayList<>();
    /**
     * Starts false and changes only through setIsSelected.
     */
    private boolean isSelected;

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
