/*
 * A singleton: callers register IDownLoadCallBack listeners, then beginDownLoadFile runs each
 * download on the shared pool. It changes the bean it was given and passes that same bean to every
 * listener at the start, after each chunk, on finish and on failure. The downing set holds the
 * URLs being fetched, so the same URL is never fetched twice at once; a URL leaves the set before
 * the finish or stop callback.
 */
package com.velretia.tonio.common.utils.download;

import android.text.TextUtils;

import com.velretia.tonio.common.bean.wallpaper.WallpaperBean;
import com.velretia.tonio.common.listener.wallpaper.IDownLoadCallBack;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.db.DatabaseDo;
import com.velretia.tonio.common.utils.wallpaper.WallpaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads wallpaper files off the main thread, tells every listener how far each one is and
 * records finished downloads in the database.
 */
public class DownLoadBack {
    private static final DownLoadBack TASK = new DownLoadBack();
    /**
     * Copy-on-write, so listeners can register or leave from any thread while a download is
     * looping over them.
     */
    private final List<IDownLoadCallBack<WallpaperBean.DataBean.DataListBean>> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> downing = ConcurrentHashMap.newKeySet();

    public static DownLoadBack getDownLoadBackTask() {
        return TASK;
    }

    public void addDownLoadListener(IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> listener) {
        listeners.add(listener);
    }

    public void removeDownLoadListener(IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> listener) {
        listeners.remove(listener);
    }

    public boolean isDowning(String url) {
        return downing.contains(url);
    }

    /**
     * Whether a download finished and its file is there.
     */
    public boolean fileDownLoadDone(int status, String path) {
        // Both checks are needed: a DOWN_FINISH record whose file has since been removed gives
        // false.
        return status == WallpaperUtils.DOWN_FINISH && new File(path).isFile();
    }

    /**
     * Downloads bean.needDownLoadPath to bean.filelocalsavepath; className, when given, is kept
     * as the record's classNames.
     */
    public void beginDownLoadFile(WallpaperBean.DataBean.DataListBean bean, String className) {
        if (!TextUtils.isEmpty(className)) bean.classNames = className;
        // add returns false when the URL is already downloading, so a second request is dropped
        // with no callback, although className has already been set on the bean.
        if (!downing.add(bean.needDownLoadPath)) return;
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            File file = new File(bean.filelocalsavepath);
            try {
                bean.fileDownLoadStauts = WallpaperUtils.DOWNING;
                bean.fileLoadSize = 0;
                for (IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> l : listeners) l.onStartDown(bean);
                HttpURLConnection conn = (HttpURLConnection) new URL(bean.needDownLoadPath).openConnection();
                // A reply other than 200 is thrown into the catch block, so it ends in onDownStop
                // just like a network error.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                // Content-Length replaces filesize only when the server sends it; -1 leaves the
                // old value.
                if (conn.getContentLengthLong() > 0) bean.filesize = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        // Listeners get one call per chunk of up to 64 KB; e.g. a 1 MB file gives
                        // at least 16 progress calls.
                        bean.fileLoadSize += n;
                        for (IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> l : listeners) l.onUpdataDownPro(bean);
                    }
                } finally {
                    conn.disconnect();
                }
                bean.fileDownLoadStauts = WallpaperUtils.DOWN_FINISH;
                // The record is saved before the URL leaves downing and before listeners hear of
                // the finish, so a listener can already read it back.
                new DatabaseDo().getTableForDownLoad().saveDownLoadEntityData(bean);
                downing.remove(bean.needDownLoadPath);
                for (IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> l : listeners) l.onDownLoadFilish(bean);
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any partial file, so a retry starts from an empty file.
                file.delete();
                bean.fileDownLoadStauts = WallpaperUtils.DOWN_STOP;
                downing.remove(bean.needDownLoadPath);
                for (IDownLoadCallBack<WallpaperBean.DataBean.DataListBean> l : listeners) l.onDownStop(bean);
            }
        });
    }
}
