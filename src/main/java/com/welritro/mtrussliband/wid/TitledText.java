/*
 * Splits at the first '\n' only: "A\nB\nC" gives title "A" and body "B\nC"; text with no newline
 * gives itself as title and an empty body.
 */
package com.welritro.mtrussliband.wid;

/* 
 * A text split into its first line, the title, and the rest, the body.
 */
public class TitledText {
	public final String title, body;

	public TitledText(String sText) {
		int iEnd = sText.indexOf('\n');
		title = iEnd < 0 ? sText : sText.substring(0, iEnd);
		body = iEnd < 0 ? "" : sText.substring(iEnd + 1);
	}
}
