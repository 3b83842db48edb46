/*
 * On its own thread, asks the server for alternative SKU details for one MTPayment's store SKU,
 * package and developer payload, and reports to IapClient through publishUpdate. Each entry of the
 * reply's items array is kept as its JSON text in ALT_DETAILS_LIST. No network gives update 0 with
 * an empty bundle. An empty body or a JSON error gives update 2 with RESPONSE_CODE 6.
 */
package com.welritro.mtrussliband.core;

import android.os.Bundle;

import com.welritro.mtrussliband.lib.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class SecondarySkuTask extends Thread {

	private final MTPayment payment;

	final IapClient manager;

	SecondarySkuTask(IapClient iapmanager, MTPayment payment) {
		manager = iapmanager;
		this.payment = payment;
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
		qParams.add(new BasicNameValuePair("act", "getsecskudetails"));

		qParams.add(new BasicNameValuePair("sku", payment.sGPlaySKU));
		qParams.add(new BasicNameValuePair("gpackage",
				payment.sGPlayPackage));
		qParams.add(new BasicNameValuePair("gpayload",
				payment.sGPlayDeveloperPayload));

		manager.logger.info("getTxnId-URL:" + sURL + "::" + qParams);
		String sResp = HttpUtil.sendRequest(sURL, sURL, qParams,
				manager.context, 0);

		if (sResp.length() == 0) {
			manager.logger.error("getSecondarySKU-HTTP response is null.");
			bundle.putInt("RESPONSE_CODE", 6);
			manager.publishUpdate(2, bundle);
			return;
		}
		try {

			JSONObject json = new JSONObject(sResp);
			JSONArray items = json.getJSONArray("items");
			ArrayList<String> skuList = new ArrayList<String>();

			int i = 0;
			for (i = 0; i < items.length(); i++) {
				skuList.add(items.getJSONObject(i).toString());
			}

			// After the loop, i equals the item count, so an empty items array still publishes
			// update 1 but with RESPONSE_CODE 6 and an empty list. For example, two items leave i
			// = 2 and give RESPONSE_CODE 0.
			if (i > 0) {
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("ALT_DETAILS_LIST", skuList);
			} else {
				bundle.putInt("RESPONSE_CODE", 6);
				bundle.putStringArrayList("ALT_DETAILS_LIST", skuList);
			}
			manager.publishUpdate(1, bundle);

			manager.logger.info("getSecondarySKU-" + sResp);

		} catch (Exception e) {
			manager.logger.error("getSecondarySKU-Error encoding URL " + e);
			bundle.putInt("RESPONSE_CODE", 6);
			manager.publishUpdate(2, bundle);
		}
	}
}
