/*
 * Forwards a tap on the MTruss gallery to MTrussSDKHandlerGal.handleItemClick. The tapped position
 * is used as a direct index into sdk.mtConfig.items, so the gallery must show them in that order.
 */
package com.welritro.mtrussliband.core;

import android.view.View;
import android.widget.AdapterView;

/* 
 * Item click listener for the MTruss gallery.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final MTrussSDKHandlerGal handler;
	GalleryItemClickListener(MTrussSDKHandlerGal handler) {
		this.handler = handler;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		handler.handleItemClick(handler.sdk.mtConfig.items.get(pos));	
	}

}
