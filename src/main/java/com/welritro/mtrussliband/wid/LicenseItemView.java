/*
 * A TextView that keeps a licence option in its item field and shows it as title, price and
 * currency, e.g. "Level pack", "0.99", "EUR" give "Level pack 0.99 EUR".
 */
package com.welritro.mtrussliband.wid;

import android.content.Context;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.LicenseItem;

/* 
 * Shows a licence option with its price and keeps it.
 */
public class LicenseItemView extends TextView {
	public final LicenseItem item;

	public LicenseItemView(LicenseItem item, Context context) {
		super(context);
		this.item = item;
		setText(item.title + " " + item.price + " " + item.currency);
	}
}
