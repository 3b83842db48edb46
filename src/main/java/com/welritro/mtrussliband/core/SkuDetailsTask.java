/*
 * Looks up details for the SKU IDs given in the ITEM_ID_LIST entry of the caller's Bundle and
 * publishes them to IapClient, running on a background thread. Each entry of the reply's items
 * array goes into DETAILS_LIST as its JSON text. No network gives update 0 with an empty bundle.
 * An empty body or a JSON error gives update 2 with RESPONSE_CODE 6.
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

class SkuDetailsTask extends Thread {

	private final Bundle args;

	final IapClient manager;

	SkuDetailsTask(IapClient iapmanager, Bundle bundle) {
		manager = iapmanager;
		args = bundle;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();

		if (!HttpUtil.isNetworkAvailable(manager.context)) {
			manager.publishUpdate(0, bundle);
			return;
		}

		ArrayList<String> skuIds = args.getStringArrayList("ITEM_ID_LIST");

		@SuppressWarnings("deprecation")
		List<NameValuePair> qParams = manager.getParams();

		String sURL = IapClient.baseUrl + manager.endpoint;

		qParams.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
		qParams.add(new BasicNameValuePair("act", "getskudetails"));

		// The SKUs travel as one parameter in ArrayList.toString form, so the IDs a and b are sent
		// as "[a, b]".
		qParams.add(new BasicNameValuePair("skus", skuIds.toString()));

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

			JSONObject json = new JSONObject(sResp);
			JSONArray items = json.getJSONArray("items");
			ArrayList<String> skuList = new ArrayList<String>();

			int i = 0;
			for (i = 0; i < items.length(); i++) {
				skuList.add(items.getJSONObject(i).toString());
			}

			// i ends at the item count, so an empty items array still publishes update 1, but with
			// RESPONSE_CODE 6 and an empty DETAILS_LIST.
			if (i > 0) {
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("DETAILS_LIST", skuList);
			} else {
				bundle.putInt("RESPONSE_CODE", 6);
				bundle.putStringArrayList("DETAILS_LIST", skuList);
			}
			manager.publishUpdate(1, bundle);

			manager.logger.info("getSKUDetails-" + sResp);

		} catch (Exception e) {
			manager.logger.error("getSKUDetails-Error encoding URL " + e);
			bundle.putInt("RESPONSE_CODE", 6);
			manager.publishUpdate(2, bundle);
		}
	}
}
