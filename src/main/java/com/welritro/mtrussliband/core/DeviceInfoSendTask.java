package com.welritro.mtrussliband.core;

class DeviceInfoSendTask extends Thread {

	final MTrussSDK sdk;

	DeviceInfoSendTask(MTrussSDK mTrussSDK) {
		sdk = mTrussSDK;
	}

	@Override
	public void run() {

		sdk.publishUpdate(1, sdk.GLO_IMEI + sdk.GLO_MCC + sdk.GLO_MNC);

	}

}
