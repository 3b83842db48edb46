/*
 * Reports 106 if paymentReceived is still false after maxCount milliseconds of counted waiting,
 * checked every 2 seconds.
 */
package com.welritro.mtrussliband.core;

/* 
 * Thread for checking transaction time-out during operator billing attempts.
 */
class PaymentTimeoutThread extends Thread {
	final MTrussSDK sdk;

	PaymentTimeoutThread(MTrussSDK sdk)
	{
		this.sdk = sdk;
	}

	public void run() {

		int iTot = 0;
		try {
			// With maxCount 60000 this is 30 counted sleeps. Rounds spent waiting for TPC consent
			// add nothing, and an interrupt also reports 106.
			while (iTot < StringUtil.maxCount && MTrussSDK.paymentReceived == false) {
				Thread.sleep(2000);
				// time spent waiting for TPC consent is not counted
				if (!sdk.tpcWaiting) iTot += 2000;
			}
			if (MTrussSDK.paymentReceived == false) {
				sdk.notifyStatus(106, sdk.paramPayment);
			}
		} catch (Exception e) {
			sdk.notifyStatus(106, sdk.paramPayment);
		}
	}

}
