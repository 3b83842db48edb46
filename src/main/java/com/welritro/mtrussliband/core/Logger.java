/*
 * Writes info and error lines to Android's log under the tag MTruss, through one shared instance.
 */
package com.welritro.mtrussliband.core;

import android.util.Log;

/* 
 * The SDK's log, under one tag.
 */
public class Logger {
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void info(String sMessage) {
		Log.i("MTruss", sMessage);
	}

	public void error(String sMessage) {
		Log.e("MTruss", sMessage);
	}
}
