/*
 * On its own thread, sends status 0 with the IMEI, MCC and MNC strings joined with no separator.
 */
package com.welritro.mtrussliband.core;

/* 
 * Thread for sending device information to MTruss SDK.
 */
class SendDeviceInfoThread extends Thread {
	final MTrussSDK sdk;
	SendDeviceInfoThread(MTrussSDK sdk) {
		this.sdk = sdk;
	}
	public void run() {
		sdk.notifyStatus(0, MTrussSDK.GLO_IMEI+MTrussSDK.GLO_MCC+MTrussSDK.GLO_MNC);
	}
}
