/*
 * Decodes in two passes. A bounds-only pass reads the photo's size, then a power-of-two sample
 * size is chosen so the shorter side stays at least the view's width. The second pass decodes the
 * smaller bitmap. The drawable is put into ImageCache from the background thread, and
 * onPostExecute then sets it on the view and clears the tag.
 */
package com.quarenor.backgrounds.plainbg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a thumbnail from the assets off the main thread, at about the size of its view, and
 * stores it in the ImageCache. It is set on the view only if the view's tag still holds the path:
 * a recycled view may have been bound to another photo meanwhile.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView view;
	private final String assetPath;

	/** Width the thumbnail is shown at, in pixels, from the layout params its view holder sets **/
	private final int size;

	public ThumbnailLoadTask( ImageView view, String assetPath ) {
		this.view = view;
		this.assetPath = assetPath;
		// The width is read in the constructor on the calling thread; a non-positive width such as
		// MATCH_PARENT (-1) becomes 1, which lets the loop sample a 320-pixel photo down by 256.
		this.size = Math.max( 1, view.getLayoutParams().width );
	}

	@Override
	protected BitmapDrawable doInBackground( Void... params ) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass returns no bitmap; it only fills outWidth and outHeight.
			decode( options );

			// Halve the decoded size while it stays at least as large as the view
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Example: a 320×320 photo with size 80 gives 320/2=160≥80, so the sample becomes 2;
			// then 320/4=80≥80, so it becomes 4; then 320/8=40<80 stops, and the photo is decoded
			// at 80 pixels.
			while ( Math.min( options.outWidth, options.outHeight ) / ( options.inSampleSize * 2 ) >= this.size ) {
				options.inSampleSize *= 2;
			}

			BitmapDrawable drawable = new BitmapDrawable( this.view.getResources(), decode( options ) );
			// The drawable is cached before returning, so it is kept even when the view has moved
			// on to another photo.
			ImageCache.getInstance( this.view.getContext() ).put( this.assetPath, drawable );
			return drawable;
		}
		catch ( IOException e ) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute( BitmapDrawable drawable ) {
		// A null drawable from a failed read, or a tag now holding another path, leaves the view
		// unchanged.
		if ( drawable != null && this.assetPath.equals( this.view.getTag() ) ) {
			this.view.setImageDrawable( drawable );
			// Clearing the tag marks this view's load as finished.
			this.view.setTag( null );
		}
	}

	private Bitmap decode( BitmapFactory.Options options ) throws IOException {
		try ( InputStream in = this.view.getContext().getAssets().open( this.assetPath ) ) {
			// Each call opens a new stream, because the bounds pass uses up the first one.
			return BitmapFactory.decodeStream( in, null, options );
		}
	}
}
