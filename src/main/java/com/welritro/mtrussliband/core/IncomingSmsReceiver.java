/*
 * Turns a broadcast carrying an ifStatus code into SDK notifications. Codes 1 and 2 set the shared
 * paymentReceived flag, which ends the timeout and polling loops, and report 101 or 102. Code 5
 * stores a sender and body for a BSMTPC payment in progress and reports 401 or 402.
 */
package com.welritro.mtrussliband.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* 
 * Broadcast receiver for notifying new incoming SMS to MTruss SDK.
 */
class IncomingSmsReceiver extends BroadcastReceiver {

	final MTrussSDK sdk;

	IncomingSmsReceiver(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing ifStatus reads as 0, which matches no branch.
			int iReturnCode = intent.getIntExtra("ifStatus", 0);
			if (iReturnCode == 1) {
				MTrussSDK.paymentReceived=true;
				sdk.notifyStatus(101, sdk.paramPayment);
			} else if (iReturnCode == 2) {
				MTrussSDK.paymentReceived=true;
				sdk.notifyStatus(102, sdk.paramPayment);
			} else if (iReturnCode == 5){
				if (sdk.paramPayment.sBillType.startsWith("BSMTPC")) {
					if (MTrussSDK.bPaymentUnderProcess) {
						sdk.paramPayment.sExtraTPCMTSender = intent.getStringExtra("mysender");
						sdk.paramPayment.sExtraTPCMTMessage = intent.getStringExtra("mybody");
						// Both extras must be non-empty for 401. A missing extra is null, so
						// length throws and the empty catch drops the broadcast without any
						// status.
						if (sdk.paramPayment.sExtraTPCMTMessage.length()>0 && sdk.paramPayment.sExtraTPCMTSender .length()>0) {
							sdk.notifyStatus(401, sdk.paramPayment);
						} else {
							sdk.notifyStatus(402, sdk.paramPayment);
						}
					} 
				} 
			} 

		} catch (Exception e) {

		}
	}
}
