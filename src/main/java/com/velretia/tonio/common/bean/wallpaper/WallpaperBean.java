/*
 * Mirrors the server's page JSON field by field so Gson can fill it; every level is Serializable,
 * so a whole page or a single item can be serialized.
 */
package com.velretia.tonio.common.bean.wallpaper;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the wallpaper server's list, as its JSON reads: {"data":{"total":n,"dataList":[...]}}.
 */
public class WallpaperBean implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        public int total;//全部壁纸数
        public List<DataListBean> dataList;

        /**
         * One wallpaper: what the server sends, plus its local download state.
         */
        public static class DataListBean implements Serializable {
            public int id;
            public String image_small;
            public String image_big;
            public String video_path;
            /**
             * DownLoadBack replaces this with the reply's Content-Length when the server sends
             * one.
             */
            public long filesize;
            public int category_id;
            public String classNames;
            public boolean isDownLoaded;
            /**
             * Holds WallpaperUtils.DOWNING, DOWN_FINISH or DOWN_STOP as DownLoadBack sets them;
             * DatabaseDo stores it in its status column.
             */
            public int fileDownLoadStauts;
            public String filelocalsavepath;
            /**
             * The URL that DownLoadBack fetches, and also its key for refusing a second download
             * of the same file.
             */
            public String needDownLoadPath;
            /**
             * Bytes written so far; DownLoadBack resets it to 0 at each start.
             */
            public long fileLoadSize;
        }
    }
}
