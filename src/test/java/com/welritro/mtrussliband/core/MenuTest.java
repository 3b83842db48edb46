/*
 * Checks what each menu entry does: links opened with the device's values, Quit and Back with and
 * without the server's custom dialog, the gallery menu chosen after an earlier start, and the
 * licence rules of StringUtil.isLicenseValid. A test that needs a server setting other than the
 * default rewrites one catalogue line with startServer before opening the menu.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.ConfigInfo;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends MenuTestBase {

	@Test
	public void linksOpenWithTheDevicesValues() throws Exception {
		MTrussSDKHandler menu = openMenu();
		click(menu, "Our website");
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity below takes it
		// off, so each wait sees only the link that was just clicked.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		// The msisdn is Codec-encoded and then URL-encoded, while the board link below joins IMEI,
		// MCC and MNC with no encoding at all.
		assertEquals("http://www.example.com/game?msisdn=" + URLEncoder.encode(Codec.encode(MTrussSDK.GLO_MSISDN)) + "&app=mtgame01&chan=web",
				shadowOf(menu).getNextStartedActivity().getDataString());
		click(menu, "Rate the game");
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.welritro.mtrussliband", shadowOf(menu).getNextStartedActivity().getDataString());
		click(menu, "Leaderboard");
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals("http://www.example.com/board?device=" + MTrussSDK.GLO_IMEI + MTrussSDK.GLO_MCC + MTrussSDK.GLO_MNC,
				shadowOf(menu).getNextStartedActivity().getDataString());
		click(menu, "About");
		// About shows its text in an alert rather than opening a link.
		waitForAlert("MTruss Game 1.0");
	}

	@Test
	public void exitClosesTheGameAfterItsTextAndBackMovesTheTaskBack() throws Exception {
		MTrussSDKHandler menu = openMenu();
		click(menu, "Quit");
		waitForAlert("Thanks for playing!");
		press(AlertDialog.BUTTON_POSITIVE);
		// OK must both finish the menu and start GameSMT with exit set to true.
		Intent exit = shadowOf(menu).getNextStartedActivity();
		assertTrue(menu.isFinishing() && exit.getBooleanExtra("exit", false));
		// A GameSMT built from that intent must finish itself on start.
		assertTrue(Robolectric.buildActivity(GameSMT.class, exit).setup().get().isFinishing());
		// Back to the game must move the task back rather than finish the menu.
		click(menu, "Back to the game");
		waitFor(() -> shadowOf(menu).isTaskMovedToBack());
	}

	@Test
	public void serversCustomDialogAsksBeforeExitAndBack() throws Exception {
		// customdialog set to 1 makes the SDK use CustomDialog, whose buttons are found by
		// AlertDialog's ids.
		startServer("ODP|customdialog|0", "ODP|customdialog|1");
		MTrussSDKHandler menu = openMenu();
		// notifyStatus with 9 and a text must show a dialog first and leave the task in place
		// until its OK is clicked.
		menu.sdk.notifyStatus(9, "See you soon");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(menu).isTaskMovedToBack());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(shadowOf(menu).isTaskMovedToBack());
		click(menu, "Quit");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("exit", false));
	}

	@Test
	public void galleryKeptFromTheServerServesTheSameItems() throws Exception {
		startServer("ODP|gallery|0", "ODP|gallery|1");
		// The gallery menu appears only on a second start; a first start is opened and finished
		// before it.
		openMenu().finish();
		MTrussSDKHandler gallery = openMenu();
		assertTrue(gallery instanceof MTrussSDKHandlerGal);
		click(gallery, "About");
		waitForAlert("MTruss Game 1.0");
	}

	@Test
	public void licenceRulesOfTypeDaysTimeAndPlays() {
		// Needs no menu: StringUtil is set up with a ConfigInfo of the application alone.
		StringUtil.vInit(new ConfigInfo(RuntimeEnvironment.getApplication()));
		// Before any grant, even a call with every limit at 0 fails.
		assertFalse(StringUtil.isLicenseValid(0, 0, 0, 0));
		MTPayment payment = new MTPayment();
		payment.sLicID = "week-sms";
		StringUtil.vGrantLicense(payment);
		// With two plays allowed, calls ending in 1 pass twice and then fail, while a call ending
		// in 0 still passes afterwards.
		assertTrue(StringUtil.isLicenseValid(0, 2, 0, 1));
		assertTrue(StringUtil.isLicenseValid(0, 2, 0, 1));
		assertFalse(StringUtil.isLicenseValid(0, 2, 0, 1));
		assertTrue(StringUtil.isLicenseValid(0, 2, 0, 0));
		// Backdates the grant by 25 h (25 × 3600000 ms): one day fails and two days pass, and 24 ×
		// 60 = 1440 minutes fails while 26 × 60 = 1560 passes.
		StringUtil.getConfigInfo().prefs.edit().putLong("granted", System.currentTimeMillis() - 25 * 3600000L).commit();
		assertFalse(StringUtil.isLicenseValid(1, 0, 0, 1));
		assertTrue(StringUtil.isLicenseValid(2, 0, 0, 1));
		assertFalse(StringUtil.isLicenseValid(0, 0, 24 * 60, 1));
		assertTrue(StringUtil.isLicenseValid(0, 0, 26 * 60, 1));
	}
}
