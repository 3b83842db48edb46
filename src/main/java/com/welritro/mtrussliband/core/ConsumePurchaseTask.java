/*
 * Asks the server, on its own thread, to consume a purchase token for a package, then reports the
 * outcome to the IapClient through publishUpdate with a Bundle. Without a network it sends nothing
 * and publishes update 0 with an empty bundle. An empty body or any body other than exactly "OK"
 * gives update 2 with RESPONSE_CODE 6, and "OK" gives update 1 with RESPONSE_CODE 0.
 */
package com.welritro.mtrussliband.core;

import android.os.Bundle;

import com.welritro.mtrussliband.lib.HttpUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ConsumePurchaseTask extends Thread {

	private final String packageName;

	private final String purchaseToken;

	final IapClient manager;

	ConsumePurchaseTask(IapClient iapmanager, String packageName, String purchaseToken) {

		manager = iapmanager;
		this.packageName = packageName;
		this.purchaseToken = purchaseToken;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();
		if (!HttpUtil.isNetworkAvailable(manager.context)) {
			manager.publishUpdate(0, bundle);
			return;
		}

		@SuppressWarnings("deprecation")
		List<NameValuePair> qParams = manager.getParams();
		String sURL = IapClient.baseUrl + manager.endpoint;

		qParams.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
		qParams.add(new BasicNameValuePair("act", "conspurchase"));

		qParams.add(new BasicNameValuePair("gpackage", packageName));
		qParams.add(new BasicNameValuePair("ptoken", purchaseToken));

		manager.logger.info("getIAPOptions-URL:" + sURL + "::" + qParams);
		String sResp = HttpUtil.sendRequest(sURL, sURL, qParams,
				manager.context, 0);

		if (sResp.length() == 0) {
			manager.logger.error("getSKUDetails-HTTP response is null.");
			bundle.putInt("RESPONSE_CODE", 6);
			manager.publishUpdate(2, bundle);
			return;
		}
		try {

			// The match is exact and case-sensitive, so a body such as "ok" or "OK" followed by a
			// newline takes the else branch.
			if (sResp.equals("OK")) {
				bundle.putInt("RESPONSE_CODE", 0);
				manager.publishUpdate(1, bundle);
			} else {
				bundle.putInt("RESPONSE_CODE", 6);
				manager.publishUpdate(2, bundle);
			}

			manager.logger.info("getSKUDetails-" + sResp);

		} catch (Exception e) {
			bundle.putInt("RESPONSE_CODE", 6);
			manager.logger.error("getSKUDetails-Error encoding URL " + e);
			manager.publishUpdate(2, bundle);
		}
	}
}
