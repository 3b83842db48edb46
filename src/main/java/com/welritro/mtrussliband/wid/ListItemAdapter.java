/*
 * Feeds a list view from a list of ListItem that starts empty and can be swapped whole. Each row
 * is a TextView padded 24 px on every side showing the title, and an item's id is its position.
 */
package com.welritro.mtrussliband.wid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/* 
 * Shows the menu's items, one text each.
 */
public class ListItemAdapter extends BaseAdapter {
	private List<ListItem> items = new ArrayList<ListItem>();

	public void setItems(List<ListItem> items) {
		// Kept by reference and the observers notified, so the view redraws; null makes getCount
		// throw.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Reuses a recycled TextView when one is handed back.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(items.get(pos).title);
		view.setPadding(24, 24, 24, 24);
		return view;
	}
}
