/*
 * Routes the three buttons of the payment-terms dialog. Neutral opens the terms through
 * viewPaymentTerms, negative reports 107 with the current payment, and positive calls
 * acceptPaymentTerms to continue. Any other button value does nothing.
 */
package com.welritro.mtrussliband.core;

import android.content.DialogInterface;

/* 
 * Click Listener for payment terms alerts.
 */
class PaymentTermsClickListener implements DialogInterface.OnClickListener {

	final MTrussSDK sdk;

	PaymentTermsClickListener (MTrussSDK sdk) {
		this.sdk = sdk;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			sdk.viewPaymentTerms();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			Logger.getInstance().info("Payment terms have been rejected"); 
			sdk.notifyStatus(107, sdk.paramPayment);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			Logger.getInstance().info("Payment terms have been accepted"); 		
			sdk.acceptPaymentTerms();
			break;
		}
	}
}
