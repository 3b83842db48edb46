/*
 * Drives the in-app purchase paths against the MTrussServer that setUp starts: Google Play
 * purchases through the PlayStore class bound in Play's place, the in-app options loaded into the
 * menu, IAP version 2's direct confirmation, and IapClient's answers to a game's Handler. Each
 * test opens the menu first and then waits with waitFor, which idles the main looper so results
 * posted from network threads are handled before each check.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welritro.mtrussliband.wid.Styles;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.PlayStore;

public class InAppTest extends MenuTestBase {

	@Test
	public void googlePlayPurchaseIsReportedToTheServer() throws Exception {
		MTrussSDKHandler menu = openMenu();
		// No billing service is bound yet, so the Play entry must end in the TXT_110 alert.
		click(menu, "Full game on Google Play");
		waitForAlert(Styles.getText("TXT_110"));

		// Installed before startGame, so the newly started menu can find billing; the next wait
		// checks that through billingAvailable.
		PlayStore store = PlayStore.install();
		MTrussSDKHandler shop = startGame();
		waitFor(() -> shop.sdk.billingAvailable && shop.sdk.mtConfig.adapter.getCount() > 0);
		click(shop, "Full game on Google Play");
		waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
		assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);
		// A cancelled Play result must give the refusal text TXT_102; the second try with
		// RESULT_OK must finish the menu and hand TXT_101 to GameSMT.
		store.deliver(shop, Activity.RESULT_CANCELED);
		waitForAlert(Styles.getText("TXT_102"));
		click(shop, "Full game on Google Play");
		store.deliver(shop, Activity.RESULT_OK);
		waitFor(() -> shop.isFinishing());
		assertEquals(Styles.getText("TXT_101"), GameSMT.sMessage);
	}

	@Test
	public void iapOptionsRefreshTheListOrAreMissing() throws Exception {
		MTrussSDKHandler menu = openMenu();
		// One-element array, because the anonymous observer can't assign a local variable but can
		// change an element.
		boolean[] bRefreshed = { false };
		menu.sdk.mtConfig.adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				bRefreshed[0] = true;
			}
		});
		click(menu, "Extra levels");
		// Set by onChanged, which fires on the adapter's notifyDataSetChanged once the options
		// have loaded.
		waitFor(() -> bRefreshed[0]);
		// MTrussServer lists the options whose id starts with the requested in-app id first, so
		// lvl-pack leads; all six OPT lines of the catalogue follow.
		assertEquals("lvl-pack", menu.sdk.mtConfig.licenseItems.get(0).id);
		assertEquals(6, menu.sdk.mtConfig.licenseItems.size());
		// An in-app id with no options makes the server send an empty list, which must end in the
		// TXT_204 alert.
		menu.sdk.getIAPOptions("gold");
		waitForAlert(Styles.getText("TXT_204"));
	}

	@Test
	public void iapVersion2PaysWithTheFirstFullLicence() throws Exception {
		// Rewrites the catalogue's iapver line to 2 before the menu starts, so the SDK reads IAP
		// version 2 from the server.
		startServer("ODP|iapver|1", "ODP|iapver|2");
		MTrussSDKHandler menu = openMenu();
		// Paid before the click, so the server confirms the purchase instead of answering NOK.
		server.setPaid(true);
		click(menu, "Extra levels");
		// Version 2 must go straight to a confirmation built from the option's title, price and
		// currency.
		waitFor(() -> alertText().equals("Buy Level pack for 0.99 EUR?"));
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> menu.isFinishing());
		assertEquals(Styles.getText("TXT_101"), GameSMT.sMessage);
	}

	@Test
	public void iapClientAnswersTheGamesHandler() throws Exception {
		MTrussSDK sdk = openMenu().sdk;
		List<Message> answers = new ArrayList<>();
		// Each answer is copied with Message.obtain because the looper recycles a Message once
		// handleMessage returns.
		IapClient client = new IapClient(sdk, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				answers.add(Message.obtain(message));
			}
		});
		Bundle skus = new Bundle();
		skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(List.of("full-play", "lvl-pack")));
		client.getSKUDetails(skus);
		Bundle details = answer(answers, 1);
		// DETAILS_LIST holds one JSON string per requested product, in catalogue order, so
		// full-play comes first of the two.
		assertEquals("full-play", new JSONObject(details.getStringArrayList("DETAILS_LIST").get(0)).getString("productId"));
		assertEquals(2, details.getStringArrayList("DETAILS_LIST").size());

		MTPayment payment = new MTPayment();
		payment.sGPlaySKU = "full-play";
		client.getSecondarySKU(payment);
		// The secondary list leaves out the given SKU, so 6 options minus full-play leaves 5.
		assertEquals(5, answer(answers, 1).getStringArrayList("ALT_DETAILS_LIST").size());
		// gold matches no option, so this call must answer with what 2.
		client.getTxnId(payment, "gold");
		answer(answers, 2);

		client.getTxnId(payment, "lvl-pack");
		// The token's licence option carries the iap= prefix that the server put in vlicopt.
		MTPayment token = answer(answers, 1).getParcelable("MTRUSS_PAY_OBJ");
		assertEquals("iap=lvl-pack", token.sLicOption);
		client.getPurchases();
		// Nothing is paid yet, so the purchase list must be empty.
		assertEquals(0, answer(answers, 1).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
		server.setPaid(true);
		// makePayment shows the confirmation; OK pays, and the paid server records the purchase it
		// confirms.
		sdk.makePayment(token);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> MTrussSDK.paymentReceived);
		client.getPurchases();
		Bundle purchases = answer(answers, 1);
		assertEquals(List.of("lvl-pack"), purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
		// The purchase token comes from the purchase data the server recorded, and consumePurchase
		// must send it back.
		String sToken = new JSONObject(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0)).getString("purchaseToken");
		client.consumePurchase("com.welritro.mtrussliband", sToken);
		assertEquals(0, answer(answers, 1).getInt("RESPONSE_CODE"));
		// The token is already consumed, so the server finds nothing to remove and this must
		// answer with what 2.
		client.consumePurchase("com.welritro.mtrussliband", sToken);
		answer(answers, 2);

		// With no active network, getPurchases must answer with what 0.
		offline();
		client.getPurchases();
		answer(answers, 0);
	}

	// the next answer reaching the handler, of that kind
	static Bundle answer(List<Message> answers, int iWhat) {
		// Waits up to 20 s for any answer and takes the oldest, so answers are checked in the
		// order the calls were made; a different what fails the test at once.
		waitFor(() -> answers.size() > 0);
		Message message = answers.remove(0);
		assertEquals(iWhat, message.what);
		return (Bundle) message.obj;
	}
}
