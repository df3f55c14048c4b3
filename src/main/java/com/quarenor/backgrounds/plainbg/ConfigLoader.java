/*
 * Reads the photo source mode integer from resources; each call reads the resource again and
 * nothing is cached.
 */
package com.quarenor.backgrounds.plainbg;

import android.content.Context;

/**
 * Reads the app's settings from its resources.
 */
public final class ConfigLoader {

	private ConfigLoader() {}

	/**
	 * Returns where the photos come from (0 = the app's assets).
	 */
	public static int getSourceMode( Context context ) {
		return context.getResources().getInteger( R.integer.photo_source_mode );
	}
}
