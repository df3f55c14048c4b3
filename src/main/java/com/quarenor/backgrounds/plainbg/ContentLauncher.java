/*
 * Starts the given intent from the given activity, adding no extras or flags.
 */
package com.quarenor.backgrounds.plainbg;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a content screen from an index.
 */
public final class ContentLauncher {

	private ContentLauncher() {}

	public static void launch( Activity activity, Intent intent ) {
		activity.startActivity( intent );
	}
}
