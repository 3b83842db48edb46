/*
 * On its own thread, sends status 1 with the IMEI, MCC and MNC strings joined with no separator.
 */
package com.welritro.mtrussliband.core;

/* 
 * Thread for sending device information to MTruss SDK with mode 1.
 */
class SendDeviceInfoAltThread extends Thread {
	final MTrussSDK sdk;
	SendDeviceInfoAltThread(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	public void run() {
		sdk.notifyStatus(1, MTrussSDK.GLO_IMEI+MTrussSDK.GLO_MCC+MTrussSDK.GLO_MNC);
	}
}
