/*
 * Handles OK on the TPC consent prompt by reading the code typed into input and passing it on with
 * the stored sender.
 */
package com.welritro.mtrussliband.core;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welritro.mtrussliband.wid.Styles;

/* 
 * ClickListener for Accepting TPC messages for SMS Payment Confirmations.
 */
class TpcConsentAcceptListener implements DialogInterface.OnClickListener {

	final TpcConsentPrompt owner;
	private final EditText input;

	TpcConsentAcceptListener(TpcConsentPrompt prompt, EditText input) {
		this.owner = prompt;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String sTPCOTP = this.input.getText().toString().trim();

		// A blank entry, after trimming, shows the invalid alert and leaves tpcWaiting set, so
		// timeout counting stays paused.
		if (sTPCOTP.equals("")) {
			owner.sdk.vProcessTPCMessageInvalidAlert();
		} else {
			// Clearing tpcWaiting lets the timeout and polling threads count time again. The code
			// is sent with the sender that IncomingSmsReceiver stored.
			owner.sdk.tpcWaiting=false;
			Logger.getInstance().info("SMS TPC Consent Accepted");
			owner.sdk.submitTpcMessage(owner.sdk.paramPayment.sExtraTPCMTSender, sTPCOTP);
			// The processing message appears only while the payment is still in progress.
			if (MTrussSDK.bPaymentUnderProcess) {
				// update display
				owner.sdk.showMessage(Styles.getText("TXT_PROCESSING_WAIT"));
			}
		}
	}
}
