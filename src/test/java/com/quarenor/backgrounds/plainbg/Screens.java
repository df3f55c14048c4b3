/*
 * Test helper that starts activities under Robolectric from real intents rather than by class.
 * This way each screen is reached along the path the manifest and the app's own startActivity
 * calls lead to. Each start runs the full lifecycle and drains the main looper. The other helpers
 * find views by position, work the long-press menu, poll for async work, and compare bitmaps by
 * their centre pixel.
 */
package com.quarenor.backgrounds.plainbg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts and works the app's screens under Robolectric the way Android and a user would.
 */
final class Screens {

	/** The galleries' asset folders, in the Dashboard's order **/
	static final String[] FOLDERS = { "Gallery37127/gallery_350347_377824_37127/", "Gallery37559/gallery_350347_377824_37559/" };

	/** Their titles **/
	static final String[] TITLES = { "Warm Colours", "Cool Colours" };

	private Screens() {}

	/** Starts the manifest's launcher activity, as a launcher would **/
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's main launcher activity, so a wrong
		// manifest fails here.
		return start( context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() ) );
	}

	/** Starts the activity that an intent names, and lets its screen settle **/
	static Activity start( Intent intent ) throws ClassNotFoundException {
		// An intent with no component throws NullPointerException here, and a class that isn't an
		// Activity throws ClassCastException from asSubclass.
		Class<? extends Activity> activityClass = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and laid out.
		Activity activity = Robolectric.buildActivity( activityClass, intent ).setup().get();
		// Idling runs work that was posted during startup, such as layout passes.
		shadowOf( Looper.getMainLooper() ).idle();
		return activity;
	}

	/** Taps the gallery at the position in the Dashboard, and starts what that tap asks for **/
	static Activity openGallery( int position ) throws ClassNotFoundException {
		Activity dashboard = launch();
		shadowOf( galleryList( dashboard ) ).performItemClick( position );
		// The intent produced by the Dashboard's tap is started as it is, so its extras and
		// component are the app's own.
		return start( shadowOf( dashboard ).getNextStartedActivity() );
	}

	/** The Dashboard's list of galleries **/
	static ListView galleryList( Activity dashboard ) {
		// The ListView is the only child of the content frame, because Dashboard passes it
		// straight to setContentView.
		return (ListView) ( (ViewGroup) dashboard.findViewById( android.R.id.content ) ).getChildAt( 0 );
	}

	/** The grid cell of a gallery at the position **/
	static ViewGroup cell( Activity gallery, int position ) {
		// The position counts laid-out children, which matches the adapter position only while no
		// cell has scrolled off.
		return (ViewGroup) ( (RecyclerView) gallery.findViewById( R.id.recycler ) ).getChildAt( position );
	}

	/** Long-presses a thumbnail and picks "Set as wallpaper" from its menu **/
	static void chooseWallpaper( Activity gallery, int position ) {
		assertTrue( cell( gallery, position ).performLongClick() );
		// Item 0 of the latest alert dialog is taken to be "Set as wallpaper".
		shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( 0 );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds **/
	static void settle( BooleanSupplier condition ) throws InterruptedException {
		// Each of up to 1000 rounds sleeps 10 ms, which gives the background thread time, then
		// idles the looper to deliver any onPostExecute.
		for ( int i = 0; i < 1000 && !condition.getAsBoolean(); i++ ) {
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		// Fails if the condition still doesn't hold after the last round.
		assertTrue( condition.getAsBoolean() );
	}

	/** Asserts that the bitmap shows the photo at the asset path: its centre has the photo's colour **/
	static void assertPhoto( String assetPath, Bitmap shown ) throws IOException {
		Bitmap photo;
		try ( InputStream in = RuntimeEnvironment.getApplication().getAssets().open( assetPath ) ) {
			photo = BitmapFactory.decodeStream( in );
		}
		// Only the centre pixel is compared, so the sizes may differ; a thumbnail decoded at a
		// quarter scale still matches.
		int expected = photo.getPixel( photo.getWidth() / 2, photo.getHeight() / 2 );
		int actual = shown.getPixel( shown.getWidth() / 2, shown.getHeight() / 2 );
		// Shifts of 0, 8 and 16 pick out the blue, green and red channels, and alpha is skipped;
		// each channel may differ by less than 16 to allow for JPEG and scaling error.
		for ( int shift = 0; shift < 24; shift += 8 ) {
			assertTrue( assetPath, Math.abs( ( expected >> shift & 0xff ) - ( actual >> shift & 0xff ) ) < 16 );
		}
	}
}
