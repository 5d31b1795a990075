/*
 * Each request runs on the shared pool and ends in exactly one EventBus post, whether or not it
 * succeeds. The server path fetches and parses a page, and when page 1 parses it writes the raw
 * JSON to a cache file per category, type and page; the cache path reads that file back and marks
 * the result as cached. parse turns missing or bad JSON into a result with loadDataForSuccess
 * false.
 */
package com.velretia.tonio.common.utils.download;

import android.content.Context;

import com.google.gson.Gson;
import com.velretia.tonio.common.R;
import com.velretia.tonio.common.bean.wallpaper.WallpaperShowData;
import com.velretia.tonio.common.bean.wallpaper.WallpaperBean;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Loads pages of the wallpaper list from the server (address: string wallpaper_server) off the main
 * thread, keeps page 1 as the cache and posts each result as a WallpaperShowData on EventBus.
 */
public class WallpaperDataThread {
    /**
     * The page size sent to the server as the size parameter.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Fetches one page from the server; page 1 is kept as the cache.
     */
    public void requestOnePagerWallpaperData(int classId, int page, int type) {
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            Context context = ApplicationContextKt.getMainContext();
            String json = null;
            try {
                // e.g. classId 3, type 1, page 2 appends
                // wallpapers?category_id=3&type=1&page=2&size=10 to the configured base address.
                URL url = new URL(context.getString(R.string.wallpaper_server) + "wallpapers?category_id=" + classId
                        + "&type=" + type + "&page=" + page + "&size=" + PAGE_SIZE);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Timeouts in milliseconds: 10 s to connect and 15 s between reads, so a server
                // that does not answer fails the request instead of holding a pool thread.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                // getInputStream throws for error status codes, so a failed reply leaves json
                // null.
                try (InputStream in = conn.getInputStream()) {
                    json = new String(readAll(in), StandardCharsets.UTF_8);
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                // Network errors are not reported here; json stays null, and parse marks the
                // result as failed.
                e.printStackTrace();
            }
            WallpaperShowData data = parse(json, false);
            // Only a page 1 that parsed is cached, so a bad reply never overwrites a good cache;
            // later pages are never stored.
            if (data.loadDataForSuccess && page == 1) {
                try (FileOutputStream out = new FileOutputStream(cacheFile(classId, page, type))) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            EventBus.getDefault().post(data);
        });
    }

    /**
     * Posts the cached page (isCacheData true), or a failure when there is none.
     */
    public void requestOneCacheWallpaperData(int classId, int page, int type) {
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            String json = null;
            // A missing cache file throws here, which leaves json null, so the post reports a
            // failure.
            try (InputStream in = new FileInputStream(cacheFile(classId, page, type))) {
                json = new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
            EventBus.getDefault().post(parse(json, true));
        });
    }

    private static WallpaperShowData parse(String json, boolean cache) {
        WallpaperShowData data = new WallpaperShowData();
        data.isCacheData = cache;
        try {
            // Gson returns null for null input, so .data throws NullPointerException, which the
            // catch turns into a failure; JSON without a data object fails the same way on
            // .dataList.
            WallpaperBean.DataBean bean = new Gson().fromJson(json, WallpaperBean.class).data;
            data.rountData = bean.dataList;
            data.totalSize = bean.total;
            data.loadDataForSuccess = true;
        } catch (RuntimeException e) { // no reply, or not the server's JSON
            data.loadDataForSuccess = false;
        }
        return data;
    }

    private static File cacheFile(int classId, int page, int type) {
        return new File(ApplicationContextKt.getMainContext().getCacheDir(),
                "wallpaper_" + classId + "_" + type + "_" + page + ".json");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
