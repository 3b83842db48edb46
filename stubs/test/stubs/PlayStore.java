/*
 * STAND-IN for Google Play's billing service, not part of the SDK: billing is supported and every purchase
 * gets a buy intent, but it comes back unpaid (RESULT_CANCELED) unless a test's own call delivers RESULT_OK.
 */
package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class PlayStore extends IInAppBillingService.Stub {
	private String sSku = "";

	// binds this store for the SDK's billing service
	public static PlayStore install() {
		PlayStore store = new PlayStore();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always answers 0 (supported), ignoring the API version and type, unlike Google Play,
		// which reports billing unavailable for unsupported ones.
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// Only the SKU is kept, and only the latest; the payload, type and package are ignored.
		sSku = sku;
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	// answers the buyer's purchase with the result code given
	public void deliver(Activity buyer, int iResultCode) {
		// Unlike Google Play, no INAPP_DATA_SIGNATURE extra is sent.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"GPA." + System.nanoTime() + "\",\"packageName\":\"" + buyer.getPackageName() + "\",\"productId\":\""
						+ sSku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"t" + System.nanoTime() + "\"}");
		Shadows.shadowOf(buyer).callOnActivityResult(1001, iResultCode, iResultCode == Activity.RESULT_OK ? data : null);
	}
}
