/*
 * Full-size photo screen shared by each gallery's content subclass, which passes in its asset
 * folder, photo file array and title. The base onCreate builds the ImageView through the
 * setContentView hook and sets up the Up arrow. This onCreate then sets the title and decodes the
 * chosen file straight onto the view on the main thread.
 */
package com.quarenor.backgrounds.plainbg;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of a gallery full size: the entry at "index_position" of the gallery's photo
 * files array, from the gallery's asset folder. Each gallery's content screen names its own
 * folder, array and title.
 */
public abstract class PhotoContentActivity extends AndromoActivity {

	/** Asset folder of the gallery, ending with a slash **/
	private final String assetFolder;

	/** Resource id of the gallery's photo files array **/
	private final int photoFilesArrayId;

	/** Resource id of the gallery's title **/
	private final int titleId;

	/** The view that shows the photo **/
	protected ImageView photoView;

	protected PhotoContentActivity( String assetFolder, int photoFilesArrayId, int titleId ) {
		this.assetFolder = assetFolder;
		this.photoFilesArrayId = photoFilesArrayId;
		this.titleId = titleId;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		// As a detail screen, Up finishes this screen and returns to the index that opened it,
		// instead of starting a parent.
		return true;
	}

	@Override
	protected void setContentView() {
		this.photoView = new ImageView( this );
		this.photoView.setScaleType( ImageView.ScaleType.FIT_CENTER );
		setContentView( this.photoView );
	}

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setToolbarTitle( this.titleId );

		String[] photoFiles = getResources().getStringArray( this.photoFilesArrayId );
		// With no extra the position is 0, the first photo; a position past the end of the array
		// throws ArrayIndexOutOfBoundsException.
		int position = getIntent().getIntExtra( "index_position", 0 );

		// The path is the folder plus the file name, so the folder must end in '/'; the whole
		// photo is decoded with no subsampling.
		try ( InputStream in = getAssets().open( this.assetFolder + photoFiles[position] ) ) {
			this.photoView.setImageBitmap( BitmapFactory.decodeStream( in ) );
		}
		catch ( IOException e ) {
			// A missing asset leaves the view empty, but the screen still opens.
			e.printStackTrace();
		}
	}
}
