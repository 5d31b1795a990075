/*
 * Keeps a list of bitmaps and an index into it. The activity records each edit through
 * switchMainBit. Clicks on the two title controls move the index and hand the chosen bitmap back
 * to the activity through checkBitmapForMainView. The enabled state of both controls is recomputed
 * after every change to the list or the index.
 */
package com.velretia.tonio.photoeditor.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of the editor's main picture. It keeps the chain of main bitmaps, from the one
 * opened to the latest edit, and drives the title bar's undo and redo controls (each enabled
 * only while it has a step to go to). A new edit after an undo drops the steps after it.
 */
public class RedoUndoController implements View.OnClickListener {

    private ScreenshotEditorlActivity mActivity;
    private final View mUndoView, mRedoView;
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /** Position of the shown picture in mBitmaps. */
    private int mIndex;

    public RedoUndoController(ScreenshotEditorlActivity activity, View titleView) {
        mActivity = activity;
        mUndoView = titleView.findViewById(R.id.edit_undo);
        mRedoView = titleView.findViewById(R.id.edit_redo);
        mUndoView.setOnClickListener(this);
        mRedoView.setOnClickListener(this);
        updateControls();
    }

    /**
     * Records an edit: the shown picture (previous) gives way to next.
     */
    public void switchMainBit(Bitmap previous, Bitmap next) {
        // The first edit also stores the starting picture at position 0. With previous A and next
        // B, the list becomes [A, B] and mIndex becomes 1.
        if (mBitmaps.isEmpty()) {
            mBitmaps.add(previous);
        }
        // Drops the steps after the shown one. With [A, B, C] and mIndex 0 after two undos, B and
        // C are removed and the new D is added, giving [A, D] with mIndex 1.
        while (mBitmaps.size() > mIndex + 1) {
            mBitmaps.remove(mBitmaps.size() - 1);
        }
        mBitmaps.add(next);
        mIndex = mBitmaps.size() - 1;
        updateControls();
    }

    /**
     * Whether the shown picture differs from the one opened; isExit tells that the screen asks
     * on leaving, which the answer does not depend on.
     */
    public boolean indexImageIsNeedSave(boolean isExit) {
        return mIndex > 0;
    }

    @Override
    public void onClick(View view) {
        // Any view other than mUndoView counts as redo. A target outside the list, or a released
        // activity, leaves the index and the controls unchanged.
        int target = view == mUndoView ? mIndex - 1 : mIndex + 1;
        if (target < 0 || target >= mBitmaps.size() || null == mActivity) {
            return;
        }
        mIndex = target;
        updateControls();
        mActivity.checkBitmapForMainView(mBitmaps.get(target), false);
    }

    private void updateControls() {
        mUndoView.setEnabled(mIndex > 0);
        mRedoView.setEnabled(mIndex < mBitmaps.size() - 1);
    }

    /**
     * Frees the bitmaps of the chain and lets go of the screen.
     */
    public void onDestroy() {
        // Every bitmap in the chain is recycled, the opened one included, so neither the chain nor
        // those bitmaps may be used after this call.
        for (Bitmap bitmap : mBitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
        mActivity = null;
    }
}
