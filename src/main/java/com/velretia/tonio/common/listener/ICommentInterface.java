/*
 * Only continueDo and cancel are required; the dialog lifecycle hooks have empty defaults, so
 * implementers override only the ones they need.
 */
package com.velretia.tonio.common.listener;

/**
 * Answers of a confirm dialog (CommentDialog): OK continues, cancel goes back.
 */
public interface ICommentInterface {

    void continueDo();

    void cancel();

    default void onDialogShown() {
    }

    default void onDialogDismissed() {
    }

    default void onDialogBackPressed() {
    }

    default void onOutsideTouched() {
    }

    default void onDialogReleased() {
    }
}
