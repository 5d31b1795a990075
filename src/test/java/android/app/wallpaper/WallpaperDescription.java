package android.app.wallpaper;

/** Test stand-in: an API 36 type that Robolectric 4.18.1's ShadowWallpaperManager names, absent at sdk 35. */
public final class WallpaperDescription {
}
