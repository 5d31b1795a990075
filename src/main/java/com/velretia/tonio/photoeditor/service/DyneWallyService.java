package com.velretia.tonio.photoeditor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velretia.tonio.photoeditor.beans.wallpaper.EngineDyn;

/**
 * Live wallpaper service; every engine hands its lifecycle and preference events to an EngineDyn.
 */
public class DyneWallyService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Passing the application context means the engine and its preference lookup hold the
        // application, not this service.
        return new VideoEngine(getApplicationContext());
    }

    /**
     * Each callback runs super first, then forwards to myEngine. Preference changes come in
     * through the listener registered in the constructor and unregistered in onDestroy.
     */
    public class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private EngineDyn myEngine;
        private SharedPreferences prefs;

        public VideoEngine(Context context) {
            super();
            // Every engine registers itself on the same "stwapnnas" file, so each live engine gets
            // every change.
            prefs = context.getSharedPreferences("stwapnnas", Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // The EngineDyn gets both this engine and the prefs it reads settings from.
            myEngine = new EngineDyn(this, prefs);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            myEngine.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            myEngine.onSurfaceCreated();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            myEngine.onSurfaceDestroyed();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            myEngine.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Exceptions from handling a changed value are printed, not thrown, so one bad
            // preference cannot escape the listener callback.
            try {
                myEngine.onSharedPreferenceChanged(prefs, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
