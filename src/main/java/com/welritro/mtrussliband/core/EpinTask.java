/*
 * Sends a PIN to the server on a background thread and reports the result to MTrussSDK through
 * notifyStatus, always passing the SDK's shared paramPayment. The request is getParams plus the
 * PIN and an optional key=value licence option. The reply is decoded with Codec, literal
 * backslash-n sequences become newlines, and it is trimmed. A reply containing SYS or ALR is
 * applied to mtConfig before notifying 101 or 102, and any other decoded reply gives 102. No
 * network, an empty raw body or a decoding exception gives 103.
 */
package com.welritro.mtrussliband.core;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class EpinTask extends Thread {

	private final String epin;

	final MTrussSDK sdk;

	EpinTask(MTrussSDK sdk, String epin) {
		this.sdk = sdk;
		this.epin = epin;
	}

	@Override
	public void run() {

		if (!HttpUtil.isNetworkAvailable(sdk.msactivity)) {
			sdk.notifyStatus(103, sdk.paramPayment);
			return;
		}

		@SuppressWarnings("deprecation")
		List<NameValuePair> qParams = sdk.getParams();

		qParams.add(new BasicNameValuePair("mtpg", "mtrussepin"));
		qParams.add(new BasicNameValuePair("epin", epin));

		String sURL = MTrussSDK.HTTP_TRANSPORT + sdk.sURL;

		String sLicOption = sdk.paramPayment.sLicOption;

		// a licence option of the form key=value is sent as an extra request parameter
		if (sLicOption.indexOf("=") > -1) {
			// Only the first '=' splits, so "a=b=c" sends key "a" with value "b=c", and an option
			// that starts with '=' sends an empty key.
			String sKey = sLicOption.substring(0, sLicOption.indexOf("="));
			String sValue = sLicOption.substring(sLicOption
					.indexOf("=") + 1);
			qParams.add(new BasicNameValuePair(sKey, sValue));
		}

		// the parameters carry the PIN, so only the URL is logged
		sdk.logger.info("iBuyLicPinWapHelperOnline-URL:" + sURL);
		String sResp = HttpUtil.sendRequest(sURL, sURL, qParams,
				sdk.msactivity, 0);

		if (sResp.length() == 0) {
			sdk.logger.error("iBuyLicOnline-HTTP response is null.");
			sdk.notifyStatus(103, sdk.paramPayment);
			return;
		}
		try {

			sResp = Codec.decode(sResp);
			sResp = StringUtil.replace(sResp, "\\n", "\n").trim();

		} catch (Exception e) {
			sdk.logger.error("iBuyLicOnline-Error encoding URL " + e);
			sdk.notifyStatus(103, sdk.paramPayment);
			return;
		}

		if (sResp.length() > 0) {

			// SYS is checked before ALR, so a reply holding both is treated as the 101 case.
			if (sResp.indexOf("SYS") > -1) {

				Logger.getInstance().info("isPaymentSuccessful-Payment has completed successfully.");
				sdk.mtConfig.applyResponse(sResp, new ArrayList(), "", "", sdk.paramPayment);

				sdk.notifyStatus(101, sdk.paramPayment);
				return;
			}
			if (sResp.indexOf("ALR") > -1) {

				sdk.mtConfig.applyResponse(sResp, new ArrayList(),
						"", "", sdk.paramPayment);

				sdk.notifyStatus(102, sdk.paramPayment);
				return;
			}

			sdk.notifyStatus(102, sdk.paramPayment);
			return;
		} else {

			sdk.notifyStatus(102, sdk.paramPayment);
		}
	}
}
