/*
 * Holds one licence option taken from a server line already split on '|', keeping every field as
 * text except type, which NetUtils reads as a number.
 */
package com.welritro.mtrussliband.lib;

/* 
 * A licence option of the server: OPT|id|type|title|price|currency|billtype|shortcode|keyword|days|plays|time|terms
 */
public class LicenseItem {
	public String id, title, price, currency, billtype, shortcode, keyword, days, plays, time, terms;
	// 0: a full licence, no limits
	public int type;

	/**
	 * aFields[0], the OPT tag, is skipped; an array shorter than 13 entries throws
	 * ArrayIndexOutOfBoundsException.
	 */
	LicenseItem(String[] aFields) {
		id = aFields[1];
		type = NetUtils.toInt(aFields[2]);
		title = aFields[3];
		price = aFields[4];
		currency = aFields[5];
		billtype = aFields[6];
		shortcode = aFields[7];
		keyword = aFields[8];
		days = aFields[9];
		plays = aFields[10];
		time = aFields[11];
		terms = aFields[12];
	}
}
