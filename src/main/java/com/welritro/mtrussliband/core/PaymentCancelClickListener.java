package com.welritro.mtrussliband.core;

import android.content.DialogInterface;

class PaymentCancelClickListener implements DialogInterface.OnClickListener {

	final PaymentDialog task;

	PaymentCancelClickListener(PaymentDialog dialog) {
		task = dialog;
	}

	@Override
	public void onClick(DialogInterface df, int i) 
	{
		task.sdk.notifyStatus(107, task.sdk.paramPayment);
	}
}
