/*
 * Appends a centred "Ad" text view, at least 50 dp tall, to the given layout, skipping a null
 * layout.
 */
package com.quarenor.backgrounds.plainbg;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the ad network: no ad SDK is bundled and no ad is fetched. It only puts a plain
 * placeholder banner with the word "Ad" where the real banner would go.
 */
public final class AdHelper {

	private AdHelper() {}

	/**
	 * Shows the placeholder banner in the given layout; does nothing when there is no layout.
	 */
	public static void showBanner( Activity activity, LinearLayout layout ) {
		if ( layout == null ) {
			return;
		}
		TextView banner = new TextView( activity );
		banner.setText( "Ad" );
		banner.setGravity( Gravity.CENTER );
		banner.setTextColor( Color.WHITE );
		banner.setBackgroundColor( Color.DKGRAY );
		banner.setMinHeight( (int) ( 50 * activity.getResources().getDisplayMetrics().density ) );
		layout.addView( banner, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
	}
}
