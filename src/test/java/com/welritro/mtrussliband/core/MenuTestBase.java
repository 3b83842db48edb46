/*
 * Sets up each test: before it, MTrussServer is started on a catalogue with at most one line
 * rewritten, the app's MTRUSS_URL meta-data is pointed at it and the SDK's static flags are reset;
 * after it, the server stops and the menu is destroyed. Tests start GameSMT, follow the intent it
 * starts to build the menu activity, then poll with waitFor, which idles the main looper between
 * checks so results posted from network threads run. The menu controller is static so closeMenu
 * can tear down the previous menu before another starts.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.welritro.mtrussliband.wid.ListItem;
import com.welritro.mtrussliband.wid.Styles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.MTrussServer;

/* 
 * Starts the app as its launcher does, against the MTruss server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MenuTestBase {
	MTrussServer server;
	/**
	 * The last GameSMT built, kept so tests can check whether it finished.
	 */
	static GameSMT game;
	/**
	 * Held so the menu can be torn down before the next start and after each test.
	 */
	private static ActivityController<? extends MTrussSDKHandler> menuController;

	@Before
	public void setUp() throws Exception {
		// Replacing an empty string with an empty string leaves the catalogue as it is.
		startServer("", "");
		// the SDK's statics outlive an app's test
		MTrussSDKHandler.disclaimerShown = MTrussSDK.paymentReceived = MTrussSDK.bPaymentUnderProcess = false;
		Styles.STYLE_GALLERY = Styles.STYLE_DIALOG_CUSTOM = Styles.IS_GAME_MTRUSS_CONTROLLED = false;
		MTrussSDK.GLO_SERVER_ALERT = GameSMT.sMessage = "";
		// Reset to 1 because a test may switch the catalogue to IAP version 2.
		MTrussSDK.GLO_IAP_VER = 1;
	}

	@After
	public void tearDown() {
		server.stop();
		closeMenu();
	}

	// Android destroys the menu it left
	static void closeMenu() {
		// Pause, stop, destroy is the lifecycle order after a resumed activity.
		if (menuController != null) menuController.pause().stop().destroy();
		menuController = null;
	}

	// (re)starts the server stand-in on the catalogue with one line changed, and points the app at it
	void startServer(String sLine, String sNewLine) throws Exception {
		// The old server is stopped first so its port is released before a restart.
		if (server != null) server.stop();
		Path catalogue = Files.createTempFile("catalogue", ".txt");
		// A plain text replace wherever the first argument occurs, e.g. "ODP|gallery|0" becomes
		// "ODP|gallery|1"; text that isn't found leaves the file unchanged.
		Files.writeString(catalogue, Files.readString(Path.of("stubs/catalogue.txt")).replace(sLine, sNewLine));
		// Port 0 lets the system choose a free port, read back with getPort.
		server = new MTrussServer(0, catalogue);
		// Writes e.g. localhost:PORT/mtruss into the installed package's meta-data, where
		// MTRUSS_URL is looked up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.welritro.mtrussliband")
				.applicationInfo.metaData.putString("MTRUSS_URL", "localhost:" + server.getPort() + "/mtruss");
	}

	// GameSMT, then the menu it opens, shown with the server's items
	static MTrussSDKHandler openMenu() throws Exception {
		MTrussSDKHandler menu = startGame();
		// The menu counts as open only when its adapter has items and some dialog is already
		// showing.
		waitFor(() -> menu.sdk.mtConfig.adapter.getCount() > 0 && ShadowDialog.getLatestDialog() != null);
		return menu;
	}

	static MTrussSDKHandler startGame() throws Exception {
		closeMenu();
		// setup runs create, start and resume, during which GameSMT starts the menu; that intent
		// is read back next.
		game = Robolectric.buildActivity(GameSMT.class).setup().get();
		Intent intent = shadowOf(game).getNextStartedActivity();
		// The class comes from the intent, so this opens MTrussSDKHandler or its gallery subclass
		// alike.
		menuController = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(MTrussSDKHandler.class), intent).setup();
		return menuController.get();
	}

	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network is what puts the SDK offline for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void waitFor(BooleanSupplier condition) {
		// Checks every 20 ms for up to 20 s; an interrupt stops early, and the last assert reports
		// the timeout.
		for (long lEnd = System.currentTimeMillis() + 20000; System.currentTimeMillis() < lEnd;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static AlertDialog lastAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String alertText() {
		return shadowOf(lastAlert()).getMessage().toString();
	}

	static void waitForAlert(String sText) {
		waitFor(() -> alertText().equals(sText));
	}

	static void press(int iButton) {
		lastAlert().getButton(iButton).performClick();
		// Idles the looper so the button's handler and any dialog it opens run before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a click on the menu's entry of that title
	static void click(MTrussSDKHandler menu, String sTitle) {
		// The list is the first child of the first child of the content view; any other layout
		// breaks this cast.
		AbsListView list = (AbsListView) ((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every entry with that title is clicked; a title not in the list clicks nothing.
			if (((ListItem) list.getAdapter().getItem(i)).title.equals(sTitle)) list.performItemClick(null, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a click on an item, then OK on its terms
	static void buy(MTrussSDKHandler menu, String sTitle) {
		click(menu, sTitle);
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
