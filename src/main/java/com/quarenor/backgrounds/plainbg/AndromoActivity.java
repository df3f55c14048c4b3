/*
 * Base class for the app's screens. onCreate runs the platform setup, then the subclass's
 * setContentView() hook, then sets up the action bar: the bar is hidden when the toolbar is off,
 * otherwise it shows an Up arrow when isParentReachable() says so. A tap on Up either finishes a
 * detail screen or starts the first parent class that loads by name, using reflection. Subclasses
 * change behaviour only by overriding the protected hooks, whose defaults give a screen with a
 * toolbar and no Up.
 */
package com.quarenor.backgrounds.plainbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: sets the content through the subclass's setContentView() hook,
 * shows or hides the action bar, and leads Up to a parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells whether a parent named by an activity's getParentClassNamesArray() exists. The answer
	 * is remembered by key, for every activity that shares this checker.
	 */
	public static class ParentReachabilityChecker {

		/** Answers already found, by key **/
		private final Map<String, Boolean> reachable = new HashMap<String, Boolean>();

		/**
		 * Answers are stored by key alone, not by activity, so the first activity asked under a
		 * key decides the answer for every later caller using that key.
		 */
		public boolean isReachable( AndromoActivity activity, String key ) {
			Boolean result = this.reachable.get( key );
			if ( result == null ) {
				// Reflection runs only on the first lookup of a key; after that the stored Boolean
				// is returned.
				result = findParentClass( activity.getParentClassNamesArray() ) != null;
				this.reachable.put( key, result );
			}
			return result;
		}
	}

	/** Name of the screen's type, for analytics; no analytics service is bundled **/
	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	/** Title of the screen, for analytics **/
	protected String getActivityTitleForAnalytics() {
		return String.valueOf( getTitle() );
	}

	/** Sets the screen's content view **/
	protected abstract void setContentView();

	/** Whether the screen colours its own window **/
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/** Whether Up leads anywhere from this screen **/
	protected boolean isParentReachable() {
		return false;
	}

	/** Names of the classes Up may start, the first that exists is taken **/
	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	/** A detail screen goes Up by finishing, back to the screen that opened it **/
	protected boolean isDetailActivity() {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The hook runs before the action bar is read, so the subclass's view is in place when the
		// bar is set up.
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			if ( isToolbarEnabled() ) {
				// With the default isParentReachable() of false, no Up arrow is shown.
				actionBar.setDisplayHomeAsUpEnabled( isParentReachable() );
			}
			else {
				// A hidden bar shows no Up arrow, so the home item can't be tapped.
				actionBar.hide();
			}
		}
	}

	/**
	 * Sets the title shown in the action bar.
	 */
	protected void setToolbarTitle( int titleId ) {
		setTitle( titleId );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Home is handled only when isParentReachable() is true; otherwise the item falls through
		// to the superclass.
		if ( item.getItemId() == android.R.id.home && isParentReachable() ) {
			if ( isDetailActivity() ) {
				// Finishing returns to whatever screen opened this one, without starting a new
				// activity.
				finish();
			}
			else {
				Class<?> parent = findParentClass( getParentClassNamesArray() );
				// If no name resolves, the tap is still consumed below and does nothing.
				if ( parent != null ) {
					Intent intent = new Intent( this, parent );
					// CLEAR_TOP closes the activities above a parent already in the task instead
					// of stacking a second copy.
					intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( intent );
				}
			}
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	/**
	 * Returns the first of the named classes that exists, or null.
	 */
	private static Class<?> findParentClass( String[] classNames ) {
		// Order matters, because the first name that loads wins; an empty array returns null, and
		// a ClassNotFoundException moves on to the next name.
		for ( String className : classNames ) {
			try {
				return Class.forName( className );
			}
			catch ( ClassNotFoundException e ) {}
		}
		return null;
	}
}
