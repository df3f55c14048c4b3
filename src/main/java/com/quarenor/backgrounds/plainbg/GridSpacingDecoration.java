/*
 * Gives every cell of a RecyclerView grid the same inset in pixels on all four sides; the inset is
 * read once from grid_spacing when the decoration is built.
 */
package com.quarenor.backgrounds.plainbg;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the grid_spacing dimension around every cell of a photo index grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	/** Space on each side of a cell, in pixels **/
	private final int spacing;

	public GridSpacingDecoration( Context context ) {
		this.spacing = context.getResources().getDimensionPixelSize( R.dimen.grid_spacing );
	}

	@Override
	public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
		// Because every side gets the same inset, two neighbouring cells sit 2 × spacing apart,
		// while the grid's outer edge gets only one spacing.
		outRect.set( this.spacing, this.spacing, this.spacing, this.spacing );
	}
}
