/*
 * Wraps one MediaPlayer that shows a video on a given SurfaceView. Calls are expected in the order
 * setPlayPath, then play. play prepares the source and registers a listener that starts playback
 * and notifies the caller. stopPlayer stops the player, resumePlay stops it and prepares the same
 * source again, and destroy releases the player for good.
 */
package com.velretia.tonio.photoeditor.beans.wallpaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import com.velretia.tonio.common.listener.wallpaper.IMyWallpaperPlayBack;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import java.util.Objects;

public class DyWallPlayer {
    private SurfaceView surfaceView;
    private MediaPlayer player;

    public DyWallPlayer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        // player is always null when the constructor runs, so every instance gets a new
        // MediaPlayer that loops and is muted (volume 0, 0).
        if (player == null) {
            player = new MediaPlayer();
            player.setLooping(true);
            player.setVolume(0, 0);
            player.seekTo(0);
        }
    }

    /**
     * Call this before play(), because prepare() needs a data source. If there is no main context,
     * requireNonNull throws, the exception is only printed, and no source is set.
     */
    public void setPlayPath(String path) {
        // Attaches this SurfaceView's holder as the video output before the source is set.
        player.setDisplay(surfaceView.getHolder());
        try {
            Context mainContext = ApplicationContextKt.getMainContext();
            Objects.requireNonNull(mainContext);
            // The path is parsed as a Uri and resolved through the main context, so it is given as
            // a Uri string rather than a bare file path.
            player.setDataSource(mainContext, Uri.parse(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false after destroy() has released and cleared the player.
     */
    public boolean isPlaying(){
        // player is checked for null first because destroy clears it.
        return  player != null && player.isPlaying();
    }


    /**
     * 播放选定视频
     */
    public void play(final IMyWallpaperPlayBack iMyWallpaperPlayBack) {
        if (player != null) {
            try {
                player.prepare();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        if (iMyWallpaperPlayBack != null) {
                            iMyWallpaperPlayBack.dyWallpaperPlay();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * stop() puts the player in the stopped state and keeps its data source. play(null) then
     * prepares it again without a start callback.
     */
    public void resumePlay(){
        if (player!=null){
            player.stop();
            play(null);
        }
    }

    public void stopPlayer(){
        if (player!=null){
            // The player and its data source are kept, so resumePlay can prepare them again.
            player.stop();
        }
    }
    /**
     * After this, player is null: isPlaying returns false and play, resumePlay and stopPlayer do
     * nothing.
     */
    public void destroy(){
        if (player!=null){
            player.stop();
            player.release();
            player = null;
        }
    }
}
