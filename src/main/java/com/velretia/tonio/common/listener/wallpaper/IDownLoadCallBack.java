/*
 * Calls come off the main thread, so an implementation that updates views must post to the main
 * thread first.
 */
package com.velretia.tonio.common.listener.wallpaper;

/**
 * The stages of a file download; called on the download's thread.
 */
public interface IDownLoadCallBack<T> {
    void onStartDown(T downLoadFile);

    void onUpdataDownPro(T downLoadFile);

    void onDownLoadFilish(T downLoadFile);

    void onDownStop(T downLoadFile);
}
