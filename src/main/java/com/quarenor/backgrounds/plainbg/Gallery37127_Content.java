/*
 * Binds PhotoContentActivity to Gallery37127's asset folder, photo file array and title, so this
 * screen shows that gallery's photos.
 */
package com.quarenor.backgrounds.plainbg;

/**
 * Shows the photo of Gallery37127 that was tapped.
 */
public class Gallery37127_Content extends PhotoContentActivity {

	public Gallery37127_Content() {
		super( "Gallery37127/gallery_350347_377824_37127/", R.array.Gallery37127_photo_files, R.string.Gallery37127_activity_title );
	}
}
