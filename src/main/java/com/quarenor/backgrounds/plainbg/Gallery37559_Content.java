/*
 * Binds PhotoContentActivity to Gallery37559's asset folder, photo file array and title, so this
 * screen shows that gallery's photos.
 */
package com.quarenor.backgrounds.plainbg;

/**
 * Shows the photo of Gallery37559 that was tapped.
 */
public class Gallery37559_Content extends PhotoContentActivity {

	public Gallery37559_Content() {
		super( "Gallery37559/gallery_350347_377824_37559/", R.array.Gallery37559_photo_files, R.string.Gallery37559_activity_title );
	}
}
