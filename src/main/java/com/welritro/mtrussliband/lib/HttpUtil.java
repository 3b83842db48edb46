/*
 * Talks to the MTruss server. isNetworkAvailable checks for a connected network. sendRequest
 * form-encodes the parameters as UTF-8, POSTs them to a primary and an alternate address in turn
 * and returns the body of the first 200 response.
 */
package com.welritro.mtrussliband.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welritro.mtrussliband.core.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/* 
 * HTTP access to the MTruss server.
 */
public class HttpUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// POSTs the form to sURL, then to sAltURL when it differs, for iRetries more rounds; the body, or "" on failure
	public static String sendRequest(String sURL, String sAltURL, List<NameValuePair> params, Context context, int iRetries) {
		StringBuilder sForm = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (sForm.length() > 0) sForm.append('&');
				// Names and values are URL-encoded; an encoding error returns before any
				// connection is opened.
				sForm.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			Logger.getInstance().error("sendRequest-" + e);
			return "";
		}
		// With iRetries 2 and two distinct URLs, up to six POSTs are made, alternating between
		// sURL and sAltURL.
		String[] targets = sAltURL.equals(sURL) ? new String[] { sURL } : new String[] { sURL, sAltURL };
		for (int iRound = 0; iRound <= iRetries; iRound++) {
			for (String sTarget : targets) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(sTarget).openConnection();
					// Each attempt can wait up to 15 seconds to connect and up to 15 seconds for
					// each read.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(sForm.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200, or an exception, moves on to the next target.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// Reads until read returns no bytes, then decodes the whole body as UTF-8.
						for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
						in.close();
						return body.toString("UTF-8");
					}
				} catch (Exception e) {
					Logger.getInstance().error("sendRequest-" + sTarget + ": " + e);
				}
			}
		}
		// Every attempt failed, so the caller gets an empty string rather than null.
		return "";
	}
}
