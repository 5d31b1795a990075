/*
 * A single no-argument callback for a wallpaper video that begins playback.
 */
package com.velretia.tonio.common.listener.wallpaper;

/**
 * Told when a wallpaper video starts playing.
 */
public interface IMyWallpaperPlayBack {
    void dyWallpaperPlay();
}
