/*
 * Handles rejection of the TPC consent prompt. It clears tpcWaiting so the timeout threads count
 * again, and reports 107, the same code as declining the payment terms.
 */
package com.welritro.mtrussliband.core;

import android.content.DialogInterface;

/* 
 * ClickListener for NOT Accepting TPC messages for SMS Payment Confirmations.
 */
class TpcConsentRejectListener implements DialogInterface.OnClickListener {

	final TpcConsentPrompt owner;

	TpcConsentRejectListener (TpcConsentPrompt prompt) {
		owner = prompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.sdk.tpcWaiting=false;
		Logger.getInstance().info("SMS TPC Consent  has been rejected"); 
		owner.sdk.notifyStatus(107, owner.sdk.paramPayment);
	}
}
