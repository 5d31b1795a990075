/*
 * Gathers the constants shared by the wallpaper screens, a connectivity check, and the two
 * download folders, both resolved under Commons.getAppDir() every time they are asked for.
 */
package com.velretia.tonio.common.utils.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velretia.tonio.common.utils.Commons;

import java.io.File;

/**
 * Wallpaper keys and ids, the network check and the folders of downloaded wallpapers.
 */
public class WallpaperUtils {
    /** The category of the ordinary wallpaper list. */
    public static final int ORDINAYCLASSPAGEID = 1;
    /** The data type asked for by the ordinary list. */
    public static final int ORGDATATYPE = 1;
    /**
     * Intent extra keys passed to the wallpaper detail screen.
     */
    public static final String WALLPAPERDETAILKEY = "wallpaper_detail";
    public static final String ISDAYWALLPAPER = "is_dy_wallpaper";
    /** Download states of a wallpaper file. */
    public static final int DOWNING = 1;
    /**
     * DOWNING, DOWN_STOP and DOWN_FINISH are distinct values 1, 2 and 3 compared by callers, so
     * their numbers must stay unique.
     */
    public static final int DOWN_STOP = 2;
    public static final int DOWN_FINISH = 3;

    /**
     * Whether an active network is connected.
     */
    public static boolean hasNetLinks(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; both that and the absence of an active network give
        // false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The folder of downloaded pictures, made when missing if asked.
     */
    public static String createWallaperDir(boolean create) {
        return dir("Wallpapers", create);
    }

    /**
     * The folder of downloaded videos, made when missing if asked.
     */
    public static String createDynWallpaperDir(boolean create) {
        return dir("LiveWallpapers", create);
    }

    private static String dir(String name, boolean create) {
        // The path is computed each call; with create false it may name a folder that does not
        // exist yet, and a failed mkdirs is not reported.
        File dir = new File(Commons.getAppDir(), name);
        if (create) dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
