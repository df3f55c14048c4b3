/*
 * Checks the launcher entry point. The manifest's launch intent must yield Dashboard, its list
 * must show both gallery titles in order, and tapping each row must start the matching gallery
 * class.
 */
package com.quarenor.backgrounds.plainbg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class DashboardTest {

	@Test
	public void startListsBothGalleriesAndATapOpensIt() throws Exception {
		// The screen is started from the manifest's launch intent, so this also checks that
		// Dashboard is declared as the launcher.
		Activity dashboard = Screens.launch();
		assertEquals( Dashboard.class, dashboard.getClass() );

		ListView list = Screens.galleryList( dashboard );
		assertEquals( 2, list.getAdapter().getCount() );
		assertEquals( Screens.TITLES[0], list.getAdapter().getItem( 0 ) );
		assertEquals( Screens.TITLES[1], list.getAdapter().getItem( 1 ) );

		shadowOf( list ).performItemClick( 0 );
		// getNextStartedActivity removes the intent it returns, so the next check sees only the
		// second tap's start.
		assertEquals( Gallery37127.class.getName(), shadowOf( dashboard ).getNextStartedActivity().getComponent().getClassName() );
		shadowOf( list ).performItemClick( 1 );
		assertEquals( Gallery37559.class.getName(), shadowOf( dashboard ).getNextStartedActivity().getComponent().getClassName() );
	}
}
