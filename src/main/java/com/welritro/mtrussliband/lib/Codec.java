/*
 * Converts text to and from Base64 over UTF-8. encode writes a single line without breaks, and
 * decode throws on input that is not valid Base64.
 */
package com.welritro.mtrussliband.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/* 
 * Encoding of the MTruss server's text answers: Base64 of UTF-8.
 */
public class Codec {

	public static String encode(String sText) {
		return Base64.encodeToString(sText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String sText) {
		return new String(Base64.decode(sText, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
