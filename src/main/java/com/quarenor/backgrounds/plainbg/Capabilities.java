/*
 * Reports a device limit from the running API level; the only check is whether the API level is
 * below 5.
 */
package com.quarenor.backgrounds.plainbg;

import android.os.Build;

/**
 * What this device can do.
 */
public final class Capabilities {

	private Capabilities() {}

	/**
	 * Whether this device can't take a wallpaper: WallpaperManager exists from API 5 (Eclair) on.
	 */
	public static boolean isWallpaperRestricted() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
