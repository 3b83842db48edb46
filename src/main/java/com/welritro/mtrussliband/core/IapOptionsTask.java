/*
 * Fetches IAP options for the current licence ID on a background thread and then either reports a
 * status to MTrussSDK or starts a payment. When GLO_IAP_VER is 1 or below, the reply is decoded
 * and applied straight to mtConfig, giving 203 on success and 204 otherwise. Above that, the reply
 * is parsed into mtConfig.licenseItems and the first item of type 0 becomes a payment object
 * handed to makePayment. No network gives 103. An empty body, a parse failure, an exception, or a
 * list with no type-0 item gives 204.
 */
package com.welritro.mtrussliband.core;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.wid.LicenseItemView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class IapOptionsTask extends Thread {

	final MTrussSDK sdk;

	IapOptionsTask(MTrussSDK sdk) {

		this.sdk = sdk;
	}

	@Override
	public void run() {

		if (!HttpUtil.isNetworkAvailable(sdk.msactivity)) {
			sdk.notifyStatus(103, sdk.paramPayment);
			return;
		}

		@SuppressWarnings("deprecation")
		List<NameValuePair> qParams = sdk.getParams();
		String sURL = MTrussSDK.HTTP_TRANSPORT + sdk.sURL;

		qParams.add(new BasicNameValuePair("mtpg", "MTrussIAP"));
		qParams.add(new BasicNameValuePair("iapid", sdk.paramPayment.sLicID));
		qParams.add(new BasicNameValuePair("act", "getopt"));

		sdk.logger.info("getIAPOptions-URL:" + sURL + "::" + qParams);
		String sResp = HttpUtil.sendRequest(sURL, sURL, qParams,
				sdk.msactivity, 0);

		if (sResp.length() == 0) {
			sdk.logger.error("iBuyLicOnline-HTTP response is null.");
			sdk.notifyStatus(204, sdk.paramPayment);
			return;
		}
		try {
			if (sdk.GLO_IAP_VER <= 1) {
				// Raw newlines are stripped before decoding, and literal backslash-n sequences in
				// the decoded text are then turned into real newlines.
				sResp = StringUtil.replace(
						Codec.decode(sResp.replace("\n", "")), "\\n",
						"\n").trim();
				if (sdk.mtConfig.applyResponse(sResp, new ArrayList(),
						"", "", sdk.paramPayment)) {
					sdk.notifyStatus(203, sdk.paramPayment);
					return;
				} else {
					sdk.notifyStatus(204, sdk.paramPayment);
					return;
				}

			} else {

				if (!sdk.mtConfig.parseOptions(sResp, false)
						|| sdk.mtConfig.licenseItems.size() == 0) {
					sdk.notifyStatus(204, sdk.paramPayment);
					return;
				}

				// pay with the first licence item of type 0
				for (int i = 0; i < sdk.mtConfig.licenseItems.size(); ++i) {

					if (sdk.mtConfig.licenseItems.get(i).type != 0)
						continue;
					MTPayment iapPayment = sdk.createPayObj(
							new LicenseItemView(
									sdk.mtConfig.licenseItems.get(i),
									sdk.msactivity), true);

					// The SKU is cleared before makePayment, and the return that follows skips the
					// closing 204 notification.
					sdk.setSku("");
					sdk.makePayment(iapPayment);
					return;
				}
			}
		} catch (Exception e) {
			sdk.logger.error("getIAPOptions-Error encoding URL " + e);
			sdk.notifyStatus(204, sdk.paramPayment);
			return;
		}

		// Reached only when the loop finds no item of type 0; the response is logged after this
		// notification.
		sdk.notifyStatus(204, sdk.paramPayment);

		sdk.logger.info("getIAPOptions-" + sResp);
	}
}
