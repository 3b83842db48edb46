/*
 * Polls the MTruss server under page MTrussPin until a payment is confirmed, refused, reported by
 * another path, or the time budget runs out. Each reply is decoded and checked for markers, and
 * matching replies also go to mtConfig.applyResponse. The shared paymentReceived flag, set by
 * IncomingSmsReceiver, both ends the loop and blocks a second notifyStatus here. sdk.tpcWaiting
 * pauses the budget while consent is pending.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.HttpUtil;

/**
 * Payment Status Thread: checks payment confirmation.
 */
class PaymentSuccessCheckThread extends Thread {

	final MTrussSDK sdk;

	PaymentSuccessCheckThread (MTrussSDK sdk) {
		this.sdk = sdk;
	}

	public void run() {
		// The interval is read once, so a change to pollInterval during a run has no effect.
		int mPingInterval = StringUtil.pollInterval;

		try {
			boolean bPaymentSuccessful = false;
			boolean bTimeOut = false;

			if (HttpUtil.isNetworkAvailable(sdk.msactivity)) {
				// if connected, polls the server over HTTP for the result of the last processed message
				String vGetHttpURL = MTrussSDK.HTTP_TRANSPORT+sdk.sURL ;
				Logger.getInstance().info("isSMSPaymentSuccessfulBSO-URL: "+vGetHttpURL);
				int iTot = 1;
				// iTot grows by the interval in milliseconds and is compared with maxCount, so
				// both act as times. With pollInterval 5000 and maxCount 60000, iTot runs 1, 5001
				// … 55001, giving 12 requests.
				while (iTot <= StringUtil.maxCount && bPaymentSuccessful == false && MTrussSDK.paymentReceived == false && bTimeOut == false) {

					List<NameValuePair> nameValuePairs = sdk.getParams();
					// tcount sends the running iTot and mcount sends the limit.
					nameValuePairs.add(new BasicNameValuePair("tcount",String.valueOf(iTot)));
					nameValuePairs.add(new BasicNameValuePair("mcount",String.valueOf(StringUtil.maxCount)));
					nameValuePairs.add(new BasicNameValuePair("mtpg","MTrussPin"));
					String mHttpResponse = HttpUtil.sendRequest(vGetHttpURL, vGetHttpURL, nameValuePairs, sdk.msactivity, 0);

					if (mHttpResponse.length() > 0) {
						mHttpResponse = Codec.decode(mHttpResponse);
						mHttpResponse = StringUtil.replace(mHttpResponse, "\\n", "\n").trim();
						Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Response: "+mHttpResponse);

						// For IAP, a reply starting with Y succeeds. A reply containing ALR is
						// applied and ends polling without success.
						if (sdk.paramPayment.bIsIAP ) {
							if (mHttpResponse.startsWith("Y")) {
								bPaymentSuccessful = true;
								bTimeOut = true;
							} else if (mHttpResponse.indexOf("ALR")>-1) {
								sdk.mtConfig.applyResponse(mHttpResponse, new ArrayList<NameValuePair>(), "", "", sdk.paramPayment);
								bTimeOut=true;
							}				
						} else {
							// For other payments, SYS anywhere in the reply succeeds and is
							// applied. The break skips the sleep and the flag check.
							if (mHttpResponse.indexOf("SYS")>-1) {
								Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Payment has completed successfully.");
								bPaymentSuccessful = true;
								sdk.mtConfig.applyResponse(mHttpResponse, new ArrayList<NameValuePair>(), "", "", sdk.paramPayment);
								break;
							} else if (mHttpResponse.indexOf("ALR")>-1) {
								sdk.mtConfig.applyResponse(mHttpResponse, new ArrayList<NameValuePair>(), "", "", sdk.paramPayment);
								bTimeOut=true;
							} 				
						}
					} else {
						Logger.getInstance().error("isSMSPaymentSuccessfulBSO-HTTP response is null.");
					}

					if (MTrussSDK.paymentReceived) {
						bTimeOut=true;
					}

					if (!bTimeOut) {
						try {       
							// Sleep for mPingInterval (milliseconds)
							Thread.sleep(mPingInterval);
						} catch(InterruptedException ie) {
							Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Thread.sleep() has been interrupted. "+ie);
						}
					}
					// While TPC consent is awaited, the loop keeps polling but the budget does not
					// advance.
					if (!sdk.tpcWaiting) iTot += mPingInterval;

				}

				// Both the timeout and ALR end here with 106. Nothing is reported if the receiver
				// already set paymentReceived.
				if (bPaymentSuccessful == false) {
					Logger.getInstance().info("IsPaymentSuccessful-Time-out has occured.");
					if (MTrussSDK.paymentReceived == false)
						sdk.notifyStatus(106, sdk.paramPayment);
				} else {
					if (MTrussSDK.paymentReceived == false)
						sdk.notifyStatus(101, sdk.paramPayment);
				}

			}
			else {
				// Without network, waiting for an incoming MT message is handed to vWaitforMT.
				sdk.vWaitforMT();
			}
		} catch(Exception e) {
			// An exception anywhere in the run reports 103.
			sdk.notifyStatus(103, sdk.paramPayment);
		}
	}
}
