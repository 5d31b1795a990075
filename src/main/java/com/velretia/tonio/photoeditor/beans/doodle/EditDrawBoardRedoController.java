/*
 * Keeps two stacks of finished doodle strokes and drives a panel's undo and redo buttons from
 * them. A stroke recorded through switchMainBit lands on the done stack. Undo moves the top stroke
 * to the undone stack and takes it off the PaintLayout; redo moves it back and adds it again.
 * After every change, each button is enabled only when its stack has something to move.
 */
package com.velretia.tonio.photoeditor.beans.doodle;

import android.view.View;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.layout.doodle.PaintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of doodle strokes. Each finished stroke (the stamps of one touch) is recorded;
 * the undo control of the panel takes the last one off the doodle view and the redo control puts
 * it back. A new stroke drops what could be redone.
 */
public class EditDrawBoardRedoController implements View.OnClickListener {

    private final PaintLayout mLayout;
    private final View mPanel;
    private final View mUndo;
    private final View mRedo;
    /**
     * Holds the strokes the doodle view shows, oldest first; the last entry is the one undo takes.
     */
    private final List<List<GraffitiBean>> mDone = new ArrayList<>();
    /**
     * Holds the strokes taken off by undo, with the latest on top, so redo restores them in the
     * reverse order of the undos.
     */
    private final List<List<GraffitiBean>> mUndone = new ArrayList<>();

    public EditDrawBoardRedoController(PaintLayout layout, View undoPanel) {
        mLayout = layout;
        mPanel = undoPanel;
        mUndo = undoPanel.findViewById(R.id.draw_undo_btn);
        mRedo = undoPanel.findViewById(R.id.draw_redo_btn);
        mUndo.setOnClickListener(this);
        mRedo.setOnClickListener(this);
        // Both stacks are empty at this point, so both buttons start disabled.
        updateButtons();
    }

    /**
     * Records a finished stroke; previous is not used, as strokes are kept as a stack. A touch
     * that laid no stamp records nothing.
     */
    public void switchMainBit(List<GraffitiBean> previous, List<GraffitiBean> stroke) {
        if (null != stroke && !stroke.isEmpty()) {
            mDone.add(stroke);
            // A new stroke wipes the redo history: after drawing A and B, undoing B and drawing C,
            // redo can no longer bring back B.
            mUndone.clear();
        }
        updateButtons();
    }

    /** Hides the panel while a finger is down on the doodle view, shows it again after. */
    public void goneOrHidIndexView(boolean touching) {
        mPanel.setVisibility(touching ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A click on a button whose stack is empty changes nothing, but the buttons are still
        // refreshed.
        if (v == mUndo && !mDone.isEmpty()) {
            List<GraffitiBean> stroke = mDone.remove(mDone.size() - 1);
            mUndone.add(stroke);
            // The same list instance that was recorded is handed to the layout.
            mLayout.removeIndeData(stroke);
        } else if (v == mRedo && !mUndone.isEmpty()) {
            List<GraffitiBean> stroke = mUndone.remove(mUndone.size() - 1);
            mDone.add(stroke);
            mLayout.addIndexData(stroke);
        }
        updateButtons();
    }

    private void updateButtons() {
        mUndo.setEnabled(!mDone.isEmpty());
        mRedo.setEnabled(!mUndone.isEmpty());
    }

    /** Forgets every stroke. */
    public void onDestroy() {
        mDone.clear();
        mUndone.clear();
        updateButtons();
    }
}
