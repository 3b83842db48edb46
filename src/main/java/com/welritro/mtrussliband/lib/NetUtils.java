/*
 * Parses trimmed integer text, giving 0 for null, empty, non-numeric or out-of-range input.
 */
package com.welritro.mtrussliband.lib;

/* 
 * Reads the numbers in the MTruss server's answers.
 */
public class NetUtils {

	public static int toInt(String sValue) {
		try {
			return Integer.parseInt(sValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
