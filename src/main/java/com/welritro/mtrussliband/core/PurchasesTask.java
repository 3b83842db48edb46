/*
 * Fetches the owned purchases from the server on a background thread and publishes them to the
 * IapClient as a Bundle. The JSON reply must hold an items array, and each entry must have sku,
 * pdata and sdata strings. These are copied into three parallel lists that share indexes. No
 * network gives update 0 with an empty bundle. An empty body, malformed JSON or a missing field
 * gives update 2 with RESPONSE_CODE 6. Success gives update 1 with RESPONSE_CODE 0 and the three
 * lists.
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

class PurchasesTask extends Thread {

	final IapClient manager;

	PurchasesTask(IapClient iapmanager) {
		manager = iapmanager;
	}

	@Override
	public void run() {
		Bundle bundle = new Bundle();

		if (!HttpUtil.isNetworkAvailable(manager.context)) {
			manager.publishUpdate(0, bundle);
			return;
		}

		ArrayList<String> purchasedItemList = new ArrayList<String>();
		ArrayList<String> signedDataList = new ArrayList<String>();
		ArrayList<String> signatureList = new ArrayList<String>();
		List<NameValuePair> qParams = manager.getParams();

		String sURL = IapClient.baseUrl + manager.endpoint;

		qParams.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
		qParams.add(new BasicNameValuePair("act", "getpurchases"));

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
			int i = 0;
			// If one entry lacks a key, getString throws, so the whole reply fails rather than
			// yielding a partial list. An empty items array still succeeds, with three empty
			// lists.
			for (i = 0; i < items.length(); i++) {

				JSONObject item = items.getJSONObject(i);
				purchasedItemList.add(item.getString("sku"));
				signedDataList.add(item.getString("pdata"));
				signatureList.add(item.getString("sdata"));
			}

			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
					purchasedItemList);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", signedDataList);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
					signatureList);

			manager.publishUpdate(1, bundle);
			manager.logger.info("getSKUDetails-" + sResp);

		} catch (Exception e) {
			manager.logger.error("getSKUDetails-Error encoding URL " + e);
			bundle.putInt("RESPONSE_CODE", 6);
			manager.publishUpdate(2, bundle);
		}
	}
}
