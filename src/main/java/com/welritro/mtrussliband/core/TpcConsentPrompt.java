/*
 * Shows the payment's sExtraTPCMTMessage in a non-cancelable dialog with a text field. The accept
 * listener receives the field, the reject listener receives this prompt, and both reach the SDK
 * through sdk.
 */
package com.welritro.mtrussliband.core;

import android.widget.EditText;

import com.welritro.mtrussliband.wid.Styles;

/* 
 * Shows the operator's consent message and asks for the code it holds.
 */
class TpcConsentPrompt {

	final MTrussSDK sdk;

	TpcConsentPrompt(MTrussSDK sdk) {
		this.sdk = sdk;
		EditText input = new EditText(sdk.msactivity);
		sdk.newDialog(sdk.paramPayment.sExtraTPCMTMessage).setView(input)
				.setPositiveButton(Styles.getText("TXT_OK"), new TpcConsentAcceptListener(this, input))
				.setNegativeButton(Styles.getText("TXT_CANCEL"), new TpcConsentRejectListener(this)).show();
	}
}
