/*
 * Receives the sent-result broadcast for an outgoing payment SMS and maps its result code to a
 * status. RESULT_OK gives 202, and every failure, known or not, gives 104 with the current
 * payment. The failure cases differ only in their log line, which separates radio-off, no-service,
 * null-PDU and generic failures.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/* 
 * Broadcast receiver for notifying the next steps based on sent SMS status
 * to MTruss SDK.
 */
class SmsSentReceiver extends BroadcastReceiver {

	final MTrussSDK sdk;

	SmsSentReceiver(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// When this broadcast comes from a PendingIntent given to SmsManager as the sent intent,
		// the platform sets this result code to the send outcome.
		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			Logger.getInstance().info("SendSMSMessages-SMS sent RESULT_OK.");
			sdk.notifyStatus(202, sdk.paramPayment);
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			Logger.getInstance().error("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE.");
			sdk.notifyStatus(104, sdk.paramPayment);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			Logger.getInstance().error("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF.");
			sdk.notifyStatus(104, sdk.paramPayment);
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			Logger.getInstance().error("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_NULL_PDU.");
			sdk.notifyStatus(104, sdk.paramPayment);
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			Logger.getInstance().error("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE.");
			sdk.notifyStatus(104, sdk.paramPayment);
			break;	        
		// Any other code, including one not listed, also ends with 104.
		default:
			Logger.getInstance().error("SendSMSMessages-Defaul error");
			sdk.notifyStatus(104, sdk.paramPayment);

			break;
		}
	}
}
