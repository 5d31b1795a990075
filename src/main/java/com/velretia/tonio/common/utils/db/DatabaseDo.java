/*
 * Opens wallpaper.db at version 1 with one table, download, keyed by wallpaper id. DownLoadTable
 * is an inner class, so its reads and writes use the enclosing helper, and each call closes that
 * helper when it finishes, so every call reopens the database. Callers may create a new DatabaseDo
 * per call, because every instance opens the same file.
 */
package com.velretia.tonio.common.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velretia.tonio.common.bean.wallpaper.WallpaperBean;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * The app's SQLite store of wallpaper download records.
 */
public class DatabaseDo extends SQLiteOpenHelper {
    private static final String DOWNLOAD = "download";

    public DatabaseDo() {
        super(ApplicationContextKt.getMainContext(), "wallpaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns match DataListBean's fields by name, except that class_names, status and
        // local_path hold classNames, fileDownLoadStauts and filelocalsavepath; isDownLoaded,
        // needDownLoadPath and fileLoadSize are not stored.
        db.execSQL("CREATE TABLE " + DOWNLOAD + " (id INTEGER PRIMARY KEY, image_small TEXT, image_big TEXT,"
                + " video_path TEXT, filesize INTEGER, category_id INTEGER, class_names TEXT, status INTEGER, local_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DownLoadTable getTableForDownLoad() {
        return new DownLoadTable();
    }

    /**
     * The download records, one per wallpaper id.
     */
    public class DownLoadTable {

        /**
         * The stored record of that wallpaper, or null.
         */
        public WallpaperBean.DataBean.DataListBean getOneDownLoadEntityData(int id) {
            // Because id is the primary key, this query returns at most one row.
            try (Cursor c = getReadableDatabase().query(DOWNLOAD, null, "id = ?",
                    new String[]{String.valueOf(id)}, null, null, null)) {
                if (!c.moveToFirst()) return null;
                WallpaperBean.DataBean.DataListBean bean = new WallpaperBean.DataBean.DataListBean();
                bean.id = id;
                bean.image_small = c.getString(c.getColumnIndexOrThrow("image_small"));
                bean.image_big = c.getString(c.getColumnIndexOrThrow("image_big"));
                bean.video_path = c.getString(c.getColumnIndexOrThrow("video_path"));
                bean.filesize = c.getLong(c.getColumnIndexOrThrow("filesize"));
                bean.category_id = c.getInt(c.getColumnIndexOrThrow("category_id"));
                bean.classNames = c.getString(c.getColumnIndexOrThrow("class_names"));
                bean.fileDownLoadStauts = c.getInt(c.getColumnIndexOrThrow("status"));
                bean.filelocalsavepath = c.getString(c.getColumnIndexOrThrow("local_path"));
                // Any stored record counts as downloaded whatever its status column says;
                // DownLoadBack.fileDownLoadDone is what checks the status and the file.
                bean.isDownLoaded = true;
                return bean;
            } finally {
                // Closes the helper even when the read throws, so the next call opens a fresh
                // connection.
                close();
            }
        }

        /**
         * Stores the record of a download, replacing an older one of the same id.
         */
        public void saveDownLoadEntityData(WallpaperBean.DataBean.DataListBean bean) {
            ContentValues values = new ContentValues();
            values.put("id", bean.id);
            values.put("image_small", bean.image_small);
            values.put("image_big", bean.image_big);
            values.put("video_path", bean.video_path);
            values.put("filesize", bean.filesize);
            values.put("category_id", bean.category_id);
            values.put("class_names", bean.classNames);
            values.put("status", bean.fileDownLoadStauts);
            values.put("local_path", bean.filelocalsavepath);
            try {
                // CONFLICT_REPLACE deletes the old row with the same id and inserts this one, so
                // saving the same wallpaper twice leaves one record.
                getWritableDatabase().insertWithOnConflict(DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                close();
            }
        }
    }
}
