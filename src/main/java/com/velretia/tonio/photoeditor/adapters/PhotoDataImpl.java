/*
 * Builds the day-grouped lists of screen captures and edited pictures, and deletes single
 * pictures, on a shared background executor. Every result goes to the IPhotoData.View callback.
 * Each load scans its directory through listByDay, which also fills a second list that holds only
 * the pictures, and the view receives both lists from the worker thread. A delete removes the file
 * and then its system media entry, and reports the outcome together with the caller's position.
 */
package com.velretia.tonio.photoeditor.adapters;

import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ImageUpdateSysDb;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;
import com.velretia.tonio.photoscreen.listener.IPhotoData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Lists the screen captures and the edited pictures, newest first under a header row per day,
 * and deletes them, on the app's background threads; the results go to the view.
 */
public class PhotoDataImpl implements IPhotoData.Presenter {

    private final IPhotoData.View mView;
    /**
     * The view callbacks below run on this executor's thread, not on the main thread, so any
     * widget work inside them needs its own hop to the main thread.
     */
    private final ExecutorService mExecutor = ExecutorThreadSimple.getExecutorThread().getExecutorService();

    public PhotoDataImpl(IPhotoData.View view) {
        mView = view;
    }

    @Override
    public void loadLeftScreenPictureData() {
        mExecutor.execute(() -> {
            // A fresh list is made for every load, so a repeated load never appends to an earlier
            // result.
            ArrayList<ImageCaptureEntity> pictures = new ArrayList<>();
            List<ImageCaptureEntity> rows = listByDay(Commons.getCaptureImageDir(), pictures);
            mView.loadLeftScreenPictureBack(rows, pictures);
        });
    }

    @Override
    public void loadRightEidtPictureData() {
        mExecutor.execute(() -> {
            ArrayList<ImageCaptureEntity> pictures = new ArrayList<>();
            List<ImageCaptureEntity> rows = listByDay(Commons.getEditImageDir(), pictures);
            mView.loadRightEditPictureBack(rows, pictures);
        });
    }

    @Override
    public void deleteScreenLeftPictureData(String imagePath, int position) {
        // The position comes back unchanged so the view can drop that row; a failed delete is
        // still reported, with false.
        mExecutor.execute(() -> mView.deleteScreenLeftDataBack(delete(imagePath), position));
    }

    @Override
    public void deleteEditRightPictureData(String imagePath, int position) {
        mExecutor.execute(() -> mView.deleteEditRightDataBack(delete(imagePath), position));
    }

    /**
     * The dir's pictures, newest first, with a header row before each day's first one; the
     * pictures alone are added to pictures.
     */
    private static List<ImageCaptureEntity> listByDay(File dir, ArrayList<ImageCaptureEntity> pictures) {
        // This keeps only regular files whose lower-cased name ends in .png, .jpg, .jpeg or .webp,
        // and Locale.US keeps the lower-casing independent of the device language; listFiles
        // returns null when the directory is missing or cannot be read.
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.US).matches(".*\\.(png|jpe?g|webp)"));
        List<ImageCaptureEntity> rows = new ArrayList<>();
        if (files == null) {
            return rows;
        }
        // The sort is descending by modification time, which puts the newest first; sorting before
        // grouping keeps each day's pictures next to each other.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Days are cut in the device's time zone, so two files saved at 23:50 and 00:10 local time
        // fall under two headers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String day = null;
        for (File file : files) {
            String fileDay = format.format(new Date(file.lastModified()));
            // day starts null, so the first file always opens a header; for files from the 3rd,
            // the 3rd and the 2nd the rows are header, picture, picture, header, picture.
            if (!fileDay.equals(day)) {
                day = fileDay;
                ImageCaptureEntity header = new ImageCaptureEntity();
                header.indexType = ImageCaptureEntity.TYPE_HEADER;
                header.date = day;
                rows.add(header);
            }
            ImageCaptureEntity picture = new ImageCaptureEntity();
            picture.imagePath = file.getAbsolutePath();
            rows.add(picture);
            // The same object goes into both lists, so a change made through one list is seen in
            // the other.
            pictures.add(picture);
        }
        return rows;
    }

    private static boolean delete(String imagePath) {
        boolean deleted = new File(imagePath).delete();
        if (deleted) {
            // The media database entry is cleared only after the file is gone, so a failed delete
            // leaves both in place.
            ImageUpdateSysDb.deleteSystemImageDb(imagePath);
        }
        return deleted;
    }
}
