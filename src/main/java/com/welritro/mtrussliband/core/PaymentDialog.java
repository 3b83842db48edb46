/*
 * Asks for an ePIN in a non-cancelable dialog. OK starts EpinTask with the trimmed text, and
 * Cancel goes to PaymentCancelClickListener, which receives this dialog.
 */
package com.welritro.mtrussliband.core;

import android.widget.EditText;

import com.welritro.mtrussliband.wid.Styles;

/* 
 * Asks for the PIN of an ePIN payment.
 */
class PaymentDialog {

	final MTrussSDK sdk;

	PaymentDialog(final MTrussSDK sdk) {
		this.sdk = sdk;
		final EditText pin = new EditText(sdk.msactivity);
		sdk.newDialog(Styles.getText("TXT_ENTER_PIN")).setView(pin)
				.setPositiveButton(Styles.getText("TXT_OK"), (d, w) -> new EpinTask(sdk, pin.getText().toString().trim()).start())
				.setNegativeButton(Styles.getText("TXT_CANCEL"), new PaymentCancelClickListener(this)).show();
	}
}
