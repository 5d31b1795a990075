package com.velretia.tonio.common.listener;

/**
 * Answers of a confirm dialog (CommentpDialog): OK continues, cancel goes back.
 */
public interface ICommentfInterface {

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
