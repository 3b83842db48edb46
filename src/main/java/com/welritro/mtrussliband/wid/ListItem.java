/*
 * All four fields are final and set only by the constructor, with no checks for null or empty
 * values.
 */
package com.welritro.mtrussliband.wid;

/* 
 * A menu entry of the server: ITEM|title|action|value|minos
 */
public class ListItem {
	public final String title, action, value;
	// the lowest OS version that shows it
	public final int minos;

	public ListItem(String title, String action, String value, int minos) {
		this.title = title;
		this.action = action;
		this.value = value;
		this.minos = minos;
	}
}
