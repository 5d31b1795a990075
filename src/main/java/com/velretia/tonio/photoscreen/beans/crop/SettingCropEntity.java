/*
 * A plain data holder: an icon resource id and its label text.
 */
package com.velretia.tonio.photoscreen.beans.crop;

/**
 * An entry of the launcher's list.
 */
public class SettingCropEntity {
    public int resourceIcon;
    public String settingItemText;
}
