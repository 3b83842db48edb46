/*
 * Runs a Google Play in-app purchase request off the UI thread, using the billing service,
 * activity and paramPayment held by the shared MTrussSDK. It reports 110 through notifyStatus when
 * billing is off, when the purchase type is not supported, or when the buy-intent request fails.
 * Otherwise it starts Play's purchase screen.
 */
package com.welritro.mtrussliband.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/* 
 * Thread for sending IAP purchase requests to Google Play.
 */
class BuyIntentThread extends Thread {
	final MTrussSDK sdk;	

	BuyIntentThread(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		try {
			if (sdk.billingAvailable == false) {
				sdk.notifyStatus(110, sdk.paramPayment);
			} else if (sdk.billingService.isBillingSupported(3, sdk.msactivity.getPackageName(), sdk.paramPayment.sGPlayPurchaseType) != 0){
				sdk.notifyStatus(110, sdk.paramPayment);
			} else {
				// The SKU and purchase type come from paramPayment. The fifth argument is a fixed
				// string that Play returns with the purchase.
				Bundle buyIntentBundle = sdk.billingService.getBuyIntent(3, sdk.msactivity.getPackageName(), sdk.paramPayment.sGPlaySKU, sdk.paramPayment.sGPlayPurchaseType, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				if (BillingUtil.getResponseCode(buyIntentBundle) != 0) {	    	
					sdk.notifyStatus(110, sdk.paramPayment);
				} else {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// 1001 is the request code, so the purchase result comes back to msactivity's
					// onActivityResult under that code, not to this thread.
					sdk.msactivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001 , new Intent(),
							0, 0, 0);
				}
			}
		} catch (Exception e) {
			// Any exception ends with 102 rather than 110. This includes a reply without a
			// BUY_INTENT, which leaves pendingIntent null.
			sdk.notifyStatus(102, sdk.paramPayment);
		}
	}


}
