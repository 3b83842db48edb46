/*
 * Holds static state the SDK shares: the ConfigInfo set by vInit, and the timings the server can
 * change. That ConfigInfo's preferences keep the granted licence, its use count and the pending
 * payment count. vInit must run before any preference method, since they all read config.
 */
package com.welritro.mtrussliband.core;

import android.content.SharedPreferences;

import com.welritro.mtrussliband.lib.ConfigInfo;

/* 
 * Text helpers, the server's timings and the licence kept on the phone.
 */
public class StringUtil {
	// how long a payment is awaited and how often the server is asked, in ms
	public static int maxCount = 60000;
	public static int pollInterval = 5000;
	private static ConfigInfo config;

	public static String replace(String sText, String sFrom, String sTo) {
		return sText.replace(sFrom, sTo);
	}

	static void vInit(ConfigInfo configInfo) {
		config = configInfo;
	}

	static ConfigInfo getConfigInfo() {
		return config;
	}

	// keeps the licence of a payment that the server confirmed
	public static void vGrantLicense(MTPayment payment) {
		// Stores the grant time and resets the use count, so each new grant starts fresh.
		config.prefs.edit().putString("licid", payment.sLicID).putString("days", payment.iLicDays)
				.putString("plays", payment.iLicPlays).putString("time", payment.iLicTime)
				.putInt("type", payment.iLicType).putLong("granted", System.currentTimeMillis())
				.putInt("used", 0).apply();
	}

	// the kept licence, else a new payment
	static MTPayment getKeptLicense() {
		MTPayment payment = new MTPayment();
		SharedPreferences prefs = config.prefs;
		// Without a licid key, the returned payment has only empty fields and type 0.
		if (prefs.contains("licid")) {
			payment.sLicID = prefs.getString("licid", "");
			payment.iLicDays = prefs.getString("days", "");
			payment.iLicPlays = prefs.getString("plays", "");
			payment.iLicTime = prefs.getString("time", "");
			payment.iLicType = prefs.getInt("type", 0);
		}
		return payment;
	}

	// days (24 h each) and time (minutes) count from the grant; a check that passes uses one of the plays; 0 is no limit
	static boolean isLicenseValid(int iDays, int iPlays, int iTime, int iType) {
		SharedPreferences prefs = config.prefs;
		if (!prefs.contains("licid")) return false;
		// Type 0 is valid as soon as a licence is stored, and it uses none of the plays.
		if (iType == 0) return true;
		long lAge = System.currentTimeMillis() - prefs.getLong("granted", 0);
		int iUsed = prefs.getInt("used", 0);
		// With days 2, plays 3 and time 0, a licence granted 50 hours ago fails on days, because
		// 50 h is more than 48 h. One granted an hour ago that has already been used 3 times fails
		// on plays.
		if ((iDays > 0 && lAge > iDays * 86400000L) || (iTime > 0 && lAge > iTime * 60000L) || (iPlays > 0 && iUsed >= iPlays))
			return false;
		// Only a passing check counts as a use.
		prefs.edit().putInt("used", iUsed + 1).apply();
		return true;
	}

	static void setPending(boolean bAdd, int iCount) {
		// bAdd adds iCount to the stored number, and otherwise the number resets to 0; for
		// example, 2 plus an added 1 gives 3.
		config.prefs.edit().putInt("pending", bAdd ? getPending() + iCount : 0).apply();
	}

	static int getPending() {
		return config.prefs.getInt("pending", 0);
	}
}
