/*
 * Launches the app the same way the tests do and draws the launcher screen's whole window, action
 * bar included, into an ARGB bitmap saved as a PNG.
 */
package com.quarenor.backgrounds.plainbg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric, its host here, and saves its first screen as a
 * PNG (see README.md). Run with -Dtest=StartApp.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Screens.launch();
		View window = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view, which setup has already laid out; a zero size
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap( window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888 );
		window.draw( new Canvas( bitmap ) );

		// The path is relative to the working directory; if the target folder is missing,
		// FileOutputStream throws FileNotFoundException.
		File png = new File( "target/screen.png" ).getAbsoluteFile();
		try ( OutputStream out = new FileOutputStream( png ) ) {
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Screen saved to " + png );
	}
}
