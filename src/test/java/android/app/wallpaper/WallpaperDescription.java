package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and
 * SDK 35 has none, so WallpaperManager can't load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
