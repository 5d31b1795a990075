/*
 * Wraps one AlertDialog, built in the constructor, with a message, an OK button and a cancel
 * button. Each button forwards to whatever ICommentInterface is set at the moment it is pressed.
 * Because the listener is read at press time, setCommentInterface may be called after
 * construction, either before or after show.
 */
package com.velretia.tonio.photoeditor.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.velretia.tonio.common.listener.ICommentInterface;
import com.velretia.tonio.photoeditor.R;

/**
 * A confirm dialog with a message: OK calls continueDo, cancel calls cancel.
 */
public class CommentDialog {

    private final AlertDialog dialog;
    private ICommentInterface commentInterface;

    public CommentDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // A press before any listener is set only closes the dialog, because a
                    // standard AlertDialog button dismisses it, and no callback runs.
                    if (commentInterface != null) {
                        commentInterface.continueDo();
                    }
                })
                .setNegativeButton(R.string.cancles, (d, which) -> {
                    if (commentInterface != null) {
                        commentInterface.cancel();
                    }
                })
                .create();
    }

    public void setCancle(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCommentInterface(ICommentInterface commentInterface) {
        this.commentInterface = commentInterface;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
