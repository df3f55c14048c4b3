/*
 * Memory cache of decoded thumbnails, shared across the process and keyed by asset path, with
 * sizes counted in kilobytes. A lookup that misses starts the caller's ThumbnailLoadTask, and that
 * task's background work calls put, so later binds of the same path are served from here.
 */
package com.quarenor.backgrounds.plainbg;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One memory cache of thumbnails for the app, keyed by asset path.
 */
public final class ImageCache {

	private static ImageCache instance;

	/** The thumbnails, weighed in kilobytes, up to an eighth of the app's memory **/
	private final LruCache<String, BitmapDrawable> drawables =
		new LruCache<String, BitmapDrawable>( (int) ( Runtime.getRuntime().maxMemory() / 1024 / 8 ) ) {
			@Override
			protected int sizeOf( String path, BitmapDrawable drawable ) {
				// sizeOf must use the same unit as the maximum size; an 80×80 ARGB_8888 thumbnail
				// is 25600 bytes, which counts as 25.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};

	/** The app the thumbnails belong to **/
	private final Context application;

	private ImageCache( Context application ) {
		this.application = application;
	}

	/**
	 * Returns the cache of the context's app, made on first use.
	 */
	public static synchronized ImageCache getInstance( Context context ) {
		Context application = context.getApplicationContext();
		// A different application context replaces the instance, which drops every cached
		// thumbnail.
		if ( instance == null || instance.application != application ) {
			instance = new ImageCache( application );
		}
		return instance;
	}

	/**
	 * Returns the cached thumbnail of the path, or starts the task that loads it and returns null.
	 */
	public BitmapDrawable getDrawable( String path, ThumbnailLoadTask task ) {
		BitmapDrawable drawable = this.drawables.get( path );
		if ( drawable == null ) {
			// On a miss this returns null and the task sets the view itself later; AsyncTask
			// allows execute only once per task object.
			task.execute();
		}
		return drawable;
	}

	/** Stores a loaded thumbnail **/
	void put( String path, BitmapDrawable drawable ) {
		this.drawables.put( path, drawable );
	}
}
