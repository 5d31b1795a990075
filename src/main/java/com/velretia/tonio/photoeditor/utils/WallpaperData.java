/*
 * Stores one string in the app's private preferences, then asks the system to preview
 * DyneWallyService as the live wallpaper through ACTION_CHANGE_LIVE_WALLPAPER with an explicit
 * component. The caller must be an Activity, because the preview is started for a result.
 */
package com.velretia.tonio.photoeditor.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velretia.tonio.photoeditor.service.DyneWallyService;

import java.util.Objects;

public class WallpaperData {

    /**
     * Saves the given value and opens the system live wallpaper preview for DyneWallyService.
     */
    public static void startLiveWallpaperPrevivew(Activity context, String packageName, String canonicalName) {
        // MODE_PRIVATE keeps the file readable by this app alone; the file name and key must match
        // wherever the stored value is read back.
        SharedPreferences preferences = context.getSharedPreferences("stwapnnas", Context.MODE_PRIVATE);
        // The value is saved before the preview opens, so it stays stored even if the user cancels
        // the preview.
        preferences.edit().putString("savespwa", canonicalName).apply();
        // An action-only intent: the wallpaper to preview is named only through the
        // EXTRA_LIVE_WALLPAPER_COMPONENT extra, not through setComponent.
        Intent service = new Intent();
        service.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        String name = DyneWallyService.class.getCanonicalName();
        // getCanonicalName returns null for local or anonymous classes, and the call would then
        // throw.
        Objects.requireNonNull(name);
        String wallpaperServiceName = name;
        // packageName must be the package that declares DyneWallyService, or the system cannot
        // resolve the component.
        ComponentName component = new ComponentName(packageName, wallpaperServiceName);
        service.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        // The result comes back to the activity's onActivityResult with request code 2.
        context.startActivityForResult(service, 2);
    }
}
