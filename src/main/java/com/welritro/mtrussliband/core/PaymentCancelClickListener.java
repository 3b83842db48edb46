/*
 * Dialog button listener that, on any click, notifies the dialog's SDK with status 107 and its
 * current paramPayment.
 */
package com.welritro.mtrussliband.core;

import android.content.DialogInterface;

class PaymentCancelClickListener implements DialogInterface.OnClickListener {

	final PaymentDialog paymentDialog;

	PaymentCancelClickListener(PaymentDialog dialog) {
		paymentDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		paymentDialog.sdk.notifyStatus(107, paymentDialog.sdk.paramPayment);
	}
}
