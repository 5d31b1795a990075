/*
 * A contract pair for one two-page screen. The Presenter is asked to load or delete pictures. The
 * View receives the resulting row lists, or a success flag with a row position. The View also gets
 * a file-move request and five numbered callbacks.
 */
package com.velretia.tonio.photoscreen.listener;

import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of screen captures (left page) and edited pictures (right page): the screen and the
 * presenter that loads and deletes them off the main thread.
 */
public interface IPhotoData {

    interface View {

        /**
         * @param entityList      all rows, date headers included, newest first
         * @param screenImageData the pictures alone, for the viewer
         */
        void loadLeftScreenPictureBack(List<ImageCaptureEntity> entityList, ArrayList<ImageCaptureEntity> screenImageData);

        /**
         * Same shape as the left-page callback: rows with headers, plus the pictures alone.
         */
        void loadRightEditPictureBack(List<ImageCaptureEntity> entityList, ArrayList<ImageCaptureEntity> editImageData);

        /**
         * isSuccess reports whether the delete worked, and position names the row it was for.
         */
        void deleteScreenLeftDataBack(boolean isSuccess, int position);

        void deleteEditRightDataBack(boolean isSuccess, int position);

        void move(String sourceFilePath, String targetFilePath);

        void onFirstCallback();

        void onSecondCallback();

        void onThirdCallback();

        void onFourthCallback();

        void onFifthCallback();
    }

    interface Presenter {

        void loadLeftScreenPictureData();

        void loadRightEidtPictureData();

        void deleteScreenLeftPictureData(String imagePath, int position);

        void deleteEditRightPictureData(String imagePath, int position);
    }
}
