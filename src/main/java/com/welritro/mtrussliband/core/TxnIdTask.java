/*
 * Requests a transaction token for a store SKU on a background thread and, on success, publishes a
 * filled-in payment to IapClient. If the JSON reply's ERROR field is absent or empty, texts,
 * price, licence limits, transaction ID, PDATA and SDATA are read into a clone of the given
 * MTPayment. The clone is marked as IAP and put in the bundle as MTRUSS_PAY_OBJ with update 1. No
 * network gives update 0. An empty body, a non-empty ERROR, a missing field or a parse error gives
 * update 2 with an empty bundle and no RESPONSE_CODE.
 */
package com.welritro.mtrussliband.core;

import android.os.Bundle;

import com.welritro.mtrussliband.lib.HttpUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class TxnIdTask extends Thread {

	private final MTPayment payment;

	private final String skuId;

	final IapClient manager;

	TxnIdTask(IapClient iapmanager, MTPayment payment, String skuId) {
		manager = iapmanager;
		this.payment = payment;
		this.skuId = skuId;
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
		qParams.add(new BasicNameValuePair("act", "gettoken"));

		qParams.add(new BasicNameValuePair("sku", payment.sGPlaySKU));
		qParams.add(new BasicNameValuePair("gpackage",
				payment.sGPlayPackage));
		qParams.add(new BasicNameValuePair("gpayload",
				payment.sGPlayDeveloperPayload));

		qParams.add(new BasicNameValuePair("skuid", skuId));

		manager.logger.info("getTxnId-URL:" + sURL + "::" + qParams);
		String sResp = HttpUtil.sendRequest(sURL, sURL, qParams,
				manager.context, 0);

		if (sResp.length() == 0) {
			manager.logger.error("getTxnId-HTTP response is null.");
			manager.publishUpdate(2, bundle);
			return;
		}

		try {

			JSONObject json = new JSONObject(sResp);

			MTPayment mtpay = payment.clone();

			// optString with an empty default treats a missing ERROR key and an empty one alike as
			// success.
			if (json.optString("ERROR", "").length() == 0) {

				// Every key read with getString is required. If any one is missing, a
				// JSONException reaches the catch and update 2 is published, so a half-filled
				// payment is never put in the bundle.
				mtpay.sTxtOK = json.getString("strok");
				mtpay.sTxtCancel = json.getString("strcancel");
				mtpay.sTxtTerms = json.getString("strterms");

				mtpay.sCurrency = json.getString("vcurr");
				mtpay.sLicOption = json.getString("vlicopt");
				mtpay.sPrice = json.getString("vprice");
				mtpay.sTerms = json.getString("vterms").trim();
				mtpay.sBillType = json.getString("vbill");
				mtpay.sShortCode = json.getString("sscode");
				mtpay.sKeyWord = json.getString("skeyw");
				mtpay.sConfMessage = json.getString("sconfm")
						.trim();
				mtpay.sLicID = json.getString("sid");
				mtpay.iLicDays = json.getString("vldays");
				mtpay.iLicPlays = json.getString("vlplays");
				mtpay.iLicTime = json.getString("vltime");
				mtpay.sTxnID = json.getString("vtxnid");

				mtpay.PDATA = json.getString("PDATA");
				mtpay.SDATA = json.getString("SDATA");

				mtpay.bIsIAP = true;

				bundle.putParcelable("MTRUSS_PAY_OBJ", mtpay);
				manager.publishUpdate(1, bundle);
			} else {
				
				manager.publishUpdate(2, bundle);
			}
		} catch (Exception e) {
			manager.logger.error("getTxnId-Error encoding URL " + e);
			manager.publishUpdate(2, bundle);
		}

	}
}
