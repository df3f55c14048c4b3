/*
 * Reaches each gallery through the Dashboard, as a user would, with native graphics so that assets
 * decode to real pixels. For both galleries by Dashboard position, it checks the index grid,
 * thumbnail loading and caching, Up from the index, and the content screen that a tap opens.
 */
package com.quarenor.backgrounds.plainbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo indexes and their content screens, in both galleries, opened from the Dashboard.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class GalleryTest {

	/**
	 * Content screen classes in Dashboard order, indexed by the same i as Screens.FOLDERS and
	 * TITLES.
	 */
	private static final String[] CONTENT_CLASSES = { Gallery37127_Content.class.getName(), Gallery37559_Content.class.getName() };

	@Test
	public void indexShowsAThumbnailOfEachPhotoAndTheAd() throws Exception {
		for ( int i = 0; i < 2; i++ ) {
			AppCompatActivity gallery = (AppCompatActivity) Screens.openGallery( i );
			assertEquals( Screens.TITLES[i], gallery.getSupportActionBar().getTitle() );

			// Robolectric's display is 320 pixels wide: a third of its shorter side is 106, so 4 columns of 80
			RecyclerView recycler = gallery.findViewById( R.id.recycler );
			// Each gallery is expected to hold three photos, photo_1 to photo_3.
			assertEquals( 3, recycler.getAdapter().getItemCount() );
			// All three cells are laid out at once, because the grid fits on the screen.
			assertEquals( 3, recycler.getChildCount() );
			assertEquals( 4, ( (GridLayoutManager) recycler.getLayoutManager() ).getSpanCount() );

			ImageView thumbnail = Screens.cell( gallery, 2 ).findViewById( R.id.thumbnail );
			assertEquals( 80, thumbnail.getLayoutParams().width );
			// Thumbnails load on an AsyncTask; the wait ends when onPostExecute clears the tag,
			// which happens only after the drawable is set.
			Screens.settle( () -> thumbnail.getTag() == null );
			Bitmap loaded = ( (BitmapDrawable) thumbnail.getDrawable() ).getBitmap();
			Screens.assertPhoto( Screens.FOLDERS[i] + "photo_3.jpg", loaded );
			// Decoded at a quarter of its 320 pixels, the least that still fills 80
			assertEquals( 80, loaded.getWidth() );

			// A second bind of the same photo is served by the cache at once
			RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder( recycler, 0 );
			recycler.getAdapter().bindViewHolder( holder, 2 );
			ImageView rebound = holder.itemView.findViewById( R.id.thumbnail );
			// A null tag right after binding means no load was left pending; assertSame requires
			// the very bitmap loaded above, not a new decode.
			assertNull( rebound.getTag() );
			assertSame( loaded, ( (BitmapDrawable) rebound.getDrawable() ).getBitmap() );

			LinearLayout ad = gallery.findViewById( R.id.contentAdLayout );
			// The ad slot's first child is expected to read "Ad".
			assertEquals( "Ad", ( (TextView) ad.getChildAt( 0 ) ).getText().toString() );
		}
	}

	@Test
	public void upFromAnIndexLeadsToTheDashboard() throws Exception {
		for ( int i = 0; i < 2; i++ ) {
			AppCompatActivity gallery = (AppCompatActivity) Screens.openGallery( i );
			// An index is not a detail screen, so the Up arrow shows and Up starts the Dashboard
			// with CLEAR_TOP instead of finishing.
			assertTrue( ( gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP ) != 0 );

			shadowOf( gallery ).clickMenuItem( android.R.id.home );
			Intent up = shadowOf( gallery ).getNextStartedActivity();
			assertEquals( Dashboard.class.getName(), up.getComponent().getClassName() );
			assertTrue( ( up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP ) != 0 );
		}
	}

	@Test
	public void tappingAThumbnailShowsThatPhotoAndUpGoesBack() throws Exception {
		for ( int i = 0; i < 2; i++ ) {
			AppCompatActivity gallery = (AppCompatActivity) Screens.openGallery( i );
			Screens.cell( gallery, 1 ).performClick();
			Intent intent = shadowOf( gallery ).getNextStartedActivity();
			assertEquals( CONTENT_CLASSES[i], intent.getComponent().getClassName() );
			// Cell 1 is the second photo, so the screen must show photo_2.jpg; positions start at
			// 0 while file names start at 1.
			assertEquals( 1, intent.getIntExtra( "index_position", -1 ) );

			PhotoContentActivity content = (PhotoContentActivity) Screens.start( intent );
			assertEquals( Screens.TITLES[i], content.getSupportActionBar().getTitle() );
			Screens.assertPhoto( Screens.FOLDERS[i] + "photo_2.jpg", ( (BitmapDrawable) content.photoView.getDrawable() ).getBitmap() );

			shadowOf( content ).clickMenuItem( android.R.id.home );
			assertTrue( content.isFinishing() );
			// A content screen finishes on Up and starts nothing.
			assertNull( shadowOf( content ).getNextStartedActivity() );
		}
	}
}
