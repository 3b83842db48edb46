package com.welritro.mtrussliband.lib;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/* 
 * HttpUtil under the name the SDK's threads use.
 */
public class NetUtils extends HttpUtil {

	public static String post(String sURL, String sAltURL, List<NameValuePair> params, Context context, int iRetries) {
		return sendRequest(sURL, sAltURL, params, context, iRetries);
	}

	public static int toInt(String sValue) {
		try {
			return Integer.parseInt(sValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
