/*
 * Checks the first start, where the menu shows the server's twelve entries with its alert and the
 * disclaimer, and a later offline start, which must show the entries and options kept from the one
 * before.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welritro.mtrussliband.wid.ListItem;
import com.welritro.mtrussliband.wid.Styles;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends MenuTestBase {

	@Test
	public void menuShowsTheServersItemsForThisOsWithItsAlertAndTheDisclaimer() throws Exception {
		MTrussSDKHandler menu = openMenu();
		assertEquals(12, menu.sdk.mtConfig.adapter.getCount());
		assertEquals("Full game by SMS", ((ListItem) menu.sdk.mtConfig.adapter.getItem(0)).title);
		assertEquals("Quit", ((ListItem) menu.sdk.mtConfig.adapter.getItem(11)).title);
		// The shown dialogs must be the server's alert first, then the disclaimer's body without
		// its title line.
		assertEquals("[Welcome! New levels are out this week., " + Styles.getText("TXT_DISCLAIMER").split("\n")[1] + "]",
				ShadowAlertDialog.getShownDialogs().stream().map(d -> shadowOf((android.app.AlertDialog) d).getMessage().toString())
						.collect(Collectors.toList()).toString());
	}

	@Test
	public void offlineMenuShowsTheItemsKeptFromTheLastStart() throws Exception {
		// A finished first start, then a stopped server and no network, so the second start can
		// only use what the first one kept.
		openMenu().finish();
		server.stop();
		offline();
		MTrussSDKHandler menu = startGame();
		waitForAlert(Styles.getText("TXT_302"));
		assertEquals(12, menu.sdk.mtConfig.adapter.getCount());
		assertTrue(menu.sdk.mtConfig.licenseItems.size() > 0);
	}
}
