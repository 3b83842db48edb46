/*
 * Forwards a tap on the MTruss list to MTrussSDKHandler.handleItemClick. The tapped position is
 * used as a direct index into sdk.mtConfig.items, so the list must show those items in the same
 * order.
 */
package com.welritro.mtrussliband.core;

import android.view.View;
import android.widget.AdapterView;

/* 
 * Item click listener for the MTruss list.
 */
class ConfigItemClickListener implements AdapterView.OnItemClickListener {

	final MTrussSDKHandler handler;
	ConfigItemClickListener(MTrussSDKHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        handler.handleItemClick(handler.sdk.mtConfig.items.get(pos));
	}

}
