/*
 * Opens the menu once and prints the app name, the menu's class, every menu title and each alert's
 * message, asserting nothing.
 */
package com.welritro.mtrussliband.core;

import static org.robolectric.Shadows.shadowOf;

import com.welritro.mtrussliband.wid.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/* 
 * Starts the app in Robolectric as Android's launcher would, on the manifest's MTRUSS_URL (the server
 * stand-in started by the README's command), and prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// This class doesn't extend MenuTestBase, so its setUp never runs: no server is started
		// and no SDK statics are reset, and openMenu fails after 20 s if the menu never fills.
		MTrussSDKHandler menu = MenuTestBase.openMenu();
		System.out.println("== " + MTrussSDK.GLO_APP_NAME + ": " + menu.getClass().getSimpleName());
		for (int i = 0; i < menu.sdk.mtConfig.adapter.getCount(); i++)
			System.out.println("  " + ((ListItem) menu.sdk.mtConfig.adapter.getItem(i)).title);
		// Only AlertDialogs have a message to read; the shown list can also hold plain dialogs
		// such as CustomDialog.
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog)
				System.out.println("[alert] " + shadowOf((android.app.AlertDialog) dialog).getMessage());
		}
	}
}
