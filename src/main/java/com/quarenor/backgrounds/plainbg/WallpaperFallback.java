/*
 * Wallpaper fallback hooks: both availability checks are fixed at false, and showPicker sends the
 * platform's generic set-wallpaper intent.
 */
package com.quarenor.backgrounds.plainbg;

import android.app.Activity;
import android.content.Intent;

/**
 * What the galleries fall back on when no app takes the "Set as" chooser. The app bundles no
 * wallpaper picker of its own and no other way to stream a wallpaper, so both checks answer false
 * and the galleries hand the photo straight to WallpaperManager.
 */
public final class WallpaperFallback {

	private WallpaperFallback() {}

	/** Whether a bundled way to stream a wallpaper on older devices exists **/
	public static boolean isWallpaperStreamAvailable() {
		return false;
	}

	/** Whether a bundled wallpaper picker exists **/
	public static boolean hasPicker() {
		return false;
	}

	/**
	 * Opens the system's wallpaper picker.
	 */
	public static void showPicker( Activity activity ) {
		// The intent names no component; startActivity throws ActivityNotFoundException if no
		// activity handles it.
		activity.startActivity( new Intent( Intent.ACTION_SET_WALLPAPER ) );
	}
}
