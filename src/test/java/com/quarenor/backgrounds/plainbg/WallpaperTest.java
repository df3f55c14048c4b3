/*
 * Tests the long-press "Set as wallpaper" action in both galleries, covering every
 * storage-permission path. With the permission held, the photo is expected to be copied byte for
 * byte under the public Pictures folder, announced by a broadcast and inserted into the media
 * provider. It is then offered through a "Set as" chooser, while a failed copy shows a toast and
 * starts nothing. Without the permission, a request with code 2 follows, sometimes after a
 * rationale dialog. When no app takes the chooser, the photo must become the system wallpaper with
 * one success toast.
 */
package com.quarenor.backgrounds.plainbg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Set as wallpaper" from a thumbnail's long-press menu, in both galleries.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class WallpaperTest {

	/**
	 * The one permission the requests name; index 0 is also the key for the rationale flag.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static File copy( String name ) {
		// Copies are expected in a PlainBG folder inside the public Pictures directory.
		return new File( new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), "PlainBG" ), name );
	}

	/** Asserts that the copy holds the photo byte for byte, and that the chooser offers it **/
	private static void assertSetAs( Activity gallery, String assetPath, File copy ) throws IOException {
		try ( InputStream in = gallery.getAssets().open( assetPath ) ) {
			// Raw bytes are compared, so the copy must be the asset itself, not a re-encoded
			// bitmap.
			assertArrayEquals( in.readAllBytes(), Files.readAllBytes( copy.toPath() ) );
		}
		List<Intent> broadcasts = shadowOf( RuntimeEnvironment.getApplication() ).getBroadcastIntents();
		// Only the latest broadcast is checked; it must carry the copy's file URI.
		assertEquals( Uri.fromFile( copy ), broadcasts.get( broadcasts.size() - 1 ).getData() );

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf( gallery.getContentResolver() ).getInsertStatements();
		ShadowContentResolver.InsertStatement row = inserts.get( inserts.size() - 1 );
		// The newest media row's _data column must hold the copy's absolute path.
		assertEquals( copy.getAbsolutePath(), row.getContentValues().getAsString( "_data" ) );

		// getNextStartedActivity removes the intent it returns, so each call of this helper sees
		// only the newest start.
		Intent chooser = shadowOf( gallery ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( "Set as", chooser.getStringExtra( Intent.EXTRA_TITLE ) );
		Intent attach = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_ATTACH_DATA, attach.getAction() );
		assertEquals( "image/*", attach.getType() );
		// The shared URI is the inserted row's URI plus a numeric id, so stripping the trailing
		// "/digits" must leave the path of the insert's URI.
		assertEquals( row.getUri().getPath(), attach.getData().getPath().replaceFirst( "/\\d+$", "" ) );
	}

	@Test
	public void grantedCopiesThePhotoAndOffersIt() throws Exception {
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( STORAGE );
		// Files from earlier rounds stay in place, so the names are expected in sequence across
		// both galleries: wallpaper.jpg first, then wallpaper1 to wallpaper3.
		String[] names = { "wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg", "wallpaper3.jpg" };
		for ( int i = 0; i < 2; i++ ) {
			Activity gallery = Screens.openGallery( i );
			Screens.chooseWallpaper( gallery, 0 );
			// Gallery i takes names 2i and 2i+1, so gallery 1 gets wallpaper2.jpg and
			// wallpaper3.jpg.
			assertSetAs( gallery, Screens.FOLDERS[i] + "photo_1.jpg", copy( names[2 * i] ) );
			Screens.chooseWallpaper( gallery, 1 );
			assertSetAs( gallery, Screens.FOLDERS[i] + "photo_2.jpg", copy( names[2 * i + 1] ) );
		}
	}

	@Test
	public void aCopyThatCannotBeWrittenIsToldAndNotOffered() throws Exception {
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( STORAGE );
		// A file where the PlainBG folder belongs leaves the copy nowhere to go
		File folder = copy( "wallpaper.jpg" ).getParentFile();
		// mkdirs creates the Pictures folder, then createNewFile makes PlainBG a plain file rather
		// than a folder.
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		for ( int i = 0; i < 2; i++ ) {
			Activity gallery = Screens.openGallery( i );
			// The count is taken before the action, so the check holds whatever toasts earlier
			// rounds showed.
			int toasts = ShadowToast.shownToastCount();
			Screens.chooseWallpaper( gallery, 0 );
			assertEquals( toasts + 1, ShadowToast.shownToastCount() );
			assertEquals( "Failed to set the wallpaper", ShadowToast.getTextOfLatestToast() );
			assertNull( shadowOf( gallery ).getNextStartedActivity() );
		}
	}

	@Test
	public void notGrantedAsksWithCode2AndCarriesOnOnlyWhenGranted() throws Exception {
		for ( int i = 0; i < 2; i++ ) {
			Activity gallery = Screens.openGallery( i );
			// With the rationale flag off, the request is made at once with no dialog.
			shadowOf( gallery.getPackageManager() ).setShouldShowRequestPermissionRationale( STORAGE[0], false );
			Screens.chooseWallpaper( gallery, 2 );
			// Code 2 is the request code that the results below are delivered with by hand.
			assertEquals( 2, shadowOf( gallery ).getLastRequestedPermission().requestCode );
			// Clears any pending started intent, so the null check below sees only starts caused
			// by the results.
			shadowOf( gallery ).getNextStartedActivity();

			// A denial, or a request cancelled with an empty result, sets nothing
			gallery.onRequestPermissionsResult( 2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED } );
			// An empty result is what a cancelled request delivers; it must count as not granted.
			gallery.onRequestPermissionsResult( 2, STORAGE, new int[0] );
			assertFalse( copy( "wallpaper.jpg" ).exists() );
			assertNull( shadowOf( gallery ).getNextStartedActivity() );

			// The grant carries on with the position chosen in the menu
			shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( STORAGE );
			// The shadow grants the permission first, so a fresh check by the app also sees it,
			// and then the grant result is delivered.
			gallery.onRequestPermissionsResult( 2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED } );
			// Position 2, chosen before the request, must carry through: photo_3.jpg is the one
			// copied.
			assertSetAs( gallery, Screens.FOLDERS[i] + "photo_3.jpg", copy( "wallpaper.jpg" ) );
			// The copy is deleted and the permission revoked, so the next gallery starts without
			// the permission and with wallpaper.jpg free.
			copy( "wallpaper.jpg" ).delete();
			shadowOf( RuntimeEnvironment.getApplication() ).denyPermissions( STORAGE );
		}
	}

	@Test
	public void rationaleAsksOnlyAfterOk() throws Exception {
		for ( int i = 0; i < 2; i++ ) {
			Activity gallery = Screens.openGallery( i );
			// With the rationale flag on, a dialog must come before any request.
			shadowOf( gallery.getPackageManager() ).setShouldShowRequestPermissionRationale( STORAGE[0], true );
			Screens.chooseWallpaper( gallery, 1 );
			clickRationale( DialogInterface.BUTTON_NEGATIVE );
			// The negative button requests nothing.
			assertNull( shadowOf( gallery ).getLastRequestedPermission() );

			Screens.chooseWallpaper( gallery, 1 );
			clickRationale( DialogInterface.BUTTON_POSITIVE );
			// Only after OK is the permission requested, with the same code 2.
			assertEquals( 2, shadowOf( gallery ).getLastRequestedPermission().requestCode );
		}
	}

	private static void clickRationale( int button ) {
		// The rationale is expected to be an appcompat AlertDialog showing the permission request
		// string.
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals( RuntimeEnvironment.getApplication().getString( R.string.file_save_permission_request ),
			( (TextView) rationale.findViewById( android.R.id.message ) ).getText().toString() );
		rationale.getButton( button ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void withNoTakerThePhotoBecomesTheWallpaperAndItsChangeIsToldOnce() throws Exception {
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( STORAGE );
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when no
		// activity resolves, so the chooser finds no taker and the fallback runs.
		shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
		for ( int i = 0; i < 2; i++ ) {
			Activity gallery = Screens.openGallery( i );
			int toasts = ShadowToast.shownToastCount();
			// A change that this screen did not start is not told
			gallery.sendBroadcast( new Intent( Intent.ACTION_WALLPAPER_CHANGED ) );
			shadowOf( Looper.getMainLooper() ).idle();
			assertEquals( toasts, ShadowToast.shownToastCount() );

			Screens.chooseWallpaper( gallery, 1 );
			// The shadow WallpaperManager records the system bitmap, whose centre must match
			// photo_2.jpg.
			Screens.assertPhoto( Screens.FOLDERS[i] + "photo_2.jpg", shadowOf( WallpaperManager.getInstance( gallery ) ).getBitmap( WallpaperManager.FLAG_SYSTEM ) );
			// Two change broadcasts are sent but only one toast is expected: only the first change
			// after the screen sets the wallpaper is to be reported.
			for ( int changes = 0; changes < 2; changes++ ) {
				gallery.sendBroadcast( new Intent( Intent.ACTION_WALLPAPER_CHANGED ) );
				shadowOf( Looper.getMainLooper() ).idle();
			}
			assertEquals( toasts + 1, ShadowToast.shownToastCount() );
			assertEquals( "Wallpaper set successfully", ShadowToast.getTextOfLatestToast() );
		}
	}
}
