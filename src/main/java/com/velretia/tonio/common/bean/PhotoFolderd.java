package com.velretia.tonio.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures as the picker lists it: its name, its pictures and whether it is the
 * one shown.
 */
public class PhotoFolderd {

    private final String name;
    private final List<Photoc> photoList = new ArrayList<>();
    private boolean isSelected;

    public PhotoFolderd(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photoc> getPhotoList() {
        return photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
