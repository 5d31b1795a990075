/*
 * Drives a MediaPlayer for a live wallpaper engine from its lifecycle callbacks. play runs when
 * the surface is created, or when the stored path changes while a surface exists; it always
 * releases the old player first and builds a new one. Visibility changes pause or resume the
 * player, and losing the surface or destroying the engine releases it. The path is read from the
 * given SharedPreferences each time play runs.
 */
package com.velretia.tonio.photoeditor.beans.wallpaper;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

/**
 * Plays, muted and looping, the video saved under "savespwa" on a live wallpaper engine's surface.
 */
public class EngineDyn {
    private static final String PATH_KEY = "savespwa";
    private final WallpaperService.Engine engine;
    private final SharedPreferences prefs;
    private MediaPlayer player;
    private boolean hasSurface;
    /**
     * This starts true, so a video prepared before the first visibility callback begins playing at
     * once.
     */
    private boolean visible = true;

    public EngineDyn(WallpaperService.Engine engine, SharedPreferences prefs) {
        this.engine = engine;
        this.prefs = prefs;
    }

    public void onSurfaceCreated() {
        hasSurface = true;
        play();
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        // With no player there is nothing to pause or resume, for example before any surface
        // exists or after a failed prepare.
        if (player == null) return;
        if (visible) {
            player.start();
        } else if (player.isPlaying()) {
            player.pause();
        }
    }

    public void onSurfaceDestroyed() {
        hasSurface = false;
        release();
    }

    public void onDestroy() {
        onSurfaceDestroyed();
    }

    /** A new path replaces the video being shown. */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (PATH_KEY.equals(key) && hasSurface) play();
    }

    /** Prepares the saved video and starts it unless the wallpaper is hidden. */
    private void play() {
        release();
        String path = prefs.getString(PATH_KEY, null);
        // A missing or empty path leaves no player, so later visibility changes do nothing.
        if (path == null || path.isEmpty()) return;
        player = new MediaPlayer();
        try {
            player.setSurface(engine.getSurfaceHolder().getSurface());
            player.setDataSource(path);
            player.setLooping(true);
            player.setVolume(0, 0);
            player.prepare();
            if (visible) player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup drops the half-built player, so player is always either prepared or
            // null.
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
