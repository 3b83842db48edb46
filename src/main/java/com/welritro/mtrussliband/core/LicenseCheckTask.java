/*
 * Decides on a background thread whether the SDK's current licence is still valid and notifies
 * MTrussSDK with 108 or 109. IAP payments skip the check and always get 108.
 */
package com.welritro.mtrussliband.core;

class LicenseCheckTask extends Thread {

	final MTrussSDK sdk;

	LicenseCheckTask(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {

		try {

			if (sdk.paramPayment.bIsIAP) {

				sdk.notifyStatus(108, sdk.paramPayment);
				
				return;

			}
			// The days, plays and time limits are stored as strings, so a non-numeric value makes
			// parseInt throw and the catch reports 109.
			boolean licenseValid = StringUtil.isLicenseValid(
					Integer.parseInt(sdk.paramPayment.iLicDays),
					Integer.parseInt(sdk.paramPayment.iLicPlays),
					Integer.parseInt(sdk.paramPayment.iLicTime),
					sdk.paramPayment.iLicType);

			if (licenseValid) {
				sdk.notifyStatus(108, sdk.paramPayment);
				
			} else {
				sdk.notifyStatus(109, sdk.paramPayment);
				
			}

		} catch (Exception e) {
			sdk.notifyStatus(109, sdk.paramPayment);
			
		}

	}
}
