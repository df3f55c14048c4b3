/*
 * Launcher screen that builds a ListView in code from the gallery title strings. A tap opens the
 * gallery class at the same position. GALLERIES and GALLERY_TITLES are parallel arrays: the list
 * shows the titles, and a click maps the position back to a class.
 */
package com.quarenor.backgrounds.plainbg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the photo galleries by title; a tap opens the gallery.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {

	/** The galleries, in the order they are listed **/
	private static final Class<?>[] GALLERIES = { Gallery37127.class, Gallery37559.class };

	/** Their titles, in the same order **/
	private static final int[] GALLERY_TITLES = { R.string.Gallery37127_activity_title, R.string.Gallery37559_activity_title };

	/* (non-Javadoc)
	 * @see com.quarenor.backgrounds.plainbg.AndromoActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		// The list is sized by GALLERY_TITLES but taps index GALLERIES, so both arrays must keep
		// the same length and order.
		String[] titles = new String[GALLERY_TITLES.length];
		for ( int i = 0; i < titles.length; i++ ) {
			titles[i] = getString( GALLERY_TITLES[i] );
		}

		ListView list = new ListView( this );
		list.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, titles ) );
		list.setOnItemClickListener( this );
		setContentView( list );
	}

	/**
	 * Opens the gallery at the tapped position.
	 */
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// Position 0 opens Gallery37127 and position 1 opens Gallery37559, following the order of
		// GALLERIES.
		startActivity( new Intent( this, GALLERIES[position] ) );
	}
}
