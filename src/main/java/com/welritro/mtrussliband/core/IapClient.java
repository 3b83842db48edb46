/*
 * Wraps the SDK for the billing task threads: each public call starts one task thread that gets
 * this client. The tasks reach the SDK's request parameters through getParams and report back
 * through publishUpdate, which posts a Message with the what code and Bundle to the Handler given
 * at construction. context and endpoint are copied from the SDK once, so a later change to
 * sdk.sURL is not seen here.
 */
package com.welritro.mtrussliband.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/* 
 * The SDK's own in-app billing client: each call answers the game's Handler with a Message (what, Bundle).
 */
public class IapClient {
	static String baseUrl = MTrussSDK.HTTP_TRANSPORT;
	final Context context;
	final Logger logger = Logger.getInstance();
	final String endpoint;
	private final MTrussSDK sdk;
	private final Handler handler;

	public IapClient(MTrussSDK sdk, Handler handler) {
		this.sdk = sdk;
		this.handler = handler;
		context = sdk.msactivity;
		endpoint = sdk.sURL;
	}

	List<NameValuePair> getParams() {
		return sdk.getParams();
	}

	void publishUpdate(int iWhat, Bundle bundle) {
		handler.obtainMessage(iWhat, bundle).sendToTarget();
	}

	public void getSKUDetails(Bundle skus) {
		new SkuDetailsTask(this, skus).start();
	}

	public void getPurchases() {
		new PurchasesTask(this).start();
	}

	public void consumePurchase(String sPackage, String sToken) {
		new ConsumePurchaseTask(this, sPackage, sToken).start();
	}

	public void getTxnId(MTPayment payment, String sSkuId) {
		new TxnIdTask(this, payment, sSkuId).start();
	}

	public void getSecondarySKU(MTPayment payment) {
		new SecondarySkuTask(this, payment).start();
	}
}
