/*
 * Checks the video live wallpaper. The preview helper starts the system's change-live-wallpaper
 * screen naming DyneWallyService. The service's engine plays the saved video muted and looping,
 * pauses when hidden, and moves to a second player when the path in shared preferences changes; it
 * ends the player when the surface goes. ShadowMediaPlayer needs media info registered for every
 * path it may be given. A create listener collects the players in creation order, so
 * players.get(0) and players.get(1) are the first and second.
 */
package com.velretia.tonio.photoeditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.velretia.tonio.photoeditor.utils.WallpaperData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DyneWallyServiceTest {

    @Test
    public void enginePlaysSavedVideoPausesWhenHiddenAndSwitchesOnNewPath() {
        String first = "/sdcard/wallpaper/dy/1.mp4";
        String second = "/sdcard/wallpaper/dy/2.mp4";
        // Registers each path with a 5000 ms duration and no preparation delay; Robolectric's
        // player fails on a data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each new player is recorded as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper only starts an activity for a result; nothing is set as the wallpaper here.
        WallpaperData.startLiveWallpaperPrevivew(detail, detail.getPackageName(), first);
        Intent preview = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        ComponentName service = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(detail, DyneWallyService.class), service);

        // Builds the service through its lifecycle and takes a fresh engine from it.
        WallpaperService.Engine engine = Robolectric.setupService(DyneWallyService.class).onCreateEngine();
        // The player is created and started once the surface exists.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        ShadowMediaPlayer one = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(first), one.getDataSource());
        assertEquals(State.STARTED, one.getState());
        assertTrue(players.get(0).isLooping());
        // The left volume of 0 shows the video plays muted.
        assertEquals(0f, one.getLeftVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, one.getState());
        // The engine reacts to this preference write at once. The old player is ended, and a
        // second player is prepared but not started while the wallpaper is hidden.
        detail.getSharedPreferences("stwapnnas", 0).edit().putString("savespwa", second).commit();
        assertEquals(State.END, one.getState());
        ShadowMediaPlayer two = shadowOf(players.get(1));
        assertEquals(DataSource.toDataSource(second), two.getDataSource());
        assertEquals(State.PREPARED, two.getState());
        // Becoming visible starts the new player.
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, two.getState());

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Destroying the surface ends the current player.
        assertEquals(State.END, two.getState());
    }
}
