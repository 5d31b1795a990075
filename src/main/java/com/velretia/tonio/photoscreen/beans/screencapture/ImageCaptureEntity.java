/*
 * A Parcelable row model, so lists of rows can travel in Intents and Bundles. The field order in
 * writeToParcel and in the Parcel constructor must stay the same.
 */
package com.velretia.tonio.photoscreen.beans.screencapture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the capture and edit lists: a picture (indexType 1, imagePath) or a header row that
 * spans the width and shows the date of the pictures under it.
 */
public class ImageCaptureEntity implements Parcelable {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PICTURE = 1;

    public String imagePath;
    /**
     * Defaults to a picture row, so a header row must set TYPE_HEADER itself.
     */
    public int indexType = TYPE_PICTURE;
    /** The date a header row shows. */
    public String date;

    public ImageCaptureEntity() {
    }

    /**
     * Reads in the order writeToParcel writes (path, type, date); changing one side alone shifts
     * every field after it.
     */
    protected ImageCaptureEntity(Parcel in) {
        imagePath = in.readString();
        indexType = in.readInt();
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeInt(indexType);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<ImageCaptureEntity> CREATOR = new Creator<ImageCaptureEntity>() {
        @Override
        public ImageCaptureEntity createFromParcel(Parcel in) {
            return new ImageCaptureEntity(in);
        }

        @Override
        public ImageCaptureEntity[] newArray(int size) {
            return new ImageCaptureEntity[size];
        }
    };
}
