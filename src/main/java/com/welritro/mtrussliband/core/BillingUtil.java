/*
 * Reads the response code out of a Google Play billing Bundle, treating a missing code as 0.
 */
package com.welritro.mtrussliband.core;

import android.os.Bundle;

/* 
 * Reads Google Play's answers.
 */
class BillingUtil {

	// RESPONSE_CODE comes as an Integer or a Long; absent is 0 (OK)
	static int getResponseCode(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}
}
