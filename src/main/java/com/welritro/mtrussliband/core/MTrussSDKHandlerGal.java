/*
 * Shows the same menu as a two-column grid with its own click listener, by overriding only
 * createList.
 */
package com.welritro.mtrussliband.core;

import android.widget.AbsListView;
import android.widget.GridView;

/* 
 * The MTruss menu as a gallery.
 */
public class MTrussSDKHandlerGal extends MTrussSDKHandler {

	@Override
	AbsListView createList() {
		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		grid.setOnItemClickListener(new GalleryItemClickListener(this));
		return grid;
	}
}
