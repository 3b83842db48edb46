/*
 * Runs the menu Activity. It owns one MTrussSDK with its MessageHandler, starts the licence check
 * at creation and releases the SDK on destroy. initMenu builds the list over the shared adapter
 * and asks the server for its settings. handleItemClick maps each item's action to a payment, an
 * IAP lookup or a numbered menu message. Play purchase results are forwarded to the SDK.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.LicenseItem;
import com.welritro.mtrussliband.wid.CustomDialog;
import com.welritro.mtrussliband.wid.LicenseItemView;
import com.welritro.mtrussliband.wid.ListItem;
import com.welritro.mtrussliband.wid.Styles;

/* 
 * The MTruss menu: checks the licence, then lists the server's items.
 */
public class MTrussSDKHandler extends Activity {
	/**
	 * These flags are static and shared by every menu instance; alertPending stays true until the
	 * alert's OK button is pressed.
	 */
	static boolean alertPending, disclaimerShown;
	MTrussSDK sdk;
	private ListItem leaderboardItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = new MTrussSDK(this);
		// The handler is set before the task starts, because notifyStatus drops menu messages
		// while it is null.
		sdk.handler = new MessageHandler(this);
		new LicenseCheckTask(sdk).start();
	}

	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
		sdk.handleActivityResult(iRequestCode, iResultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receivers and unbinds billing before the Activity goes away.
		sdk.release();
		super.onDestroy();
	}

	// shows the list with the device's id under it, then asks the server for its settings
	void initMenu(String sDevice) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		AbsListView list = createList();
		list.setAdapter(sdk.mtConfig.adapter);
		// A height of 0 with weight 1 lets the list fill the space left above the device line.
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		TextView device = new TextView(this);
		device.setText(sDevice);
		layout.addView(device);
		setContentView(layout);
		new OnlineOdpThread(sdk).start();
	}

	AbsListView createList() {
		ListView list = new ListView(this);
		list.setOnItemClickListener(new ConfigItemClickListener(this));
		return list;
	}

	void handleItemClick(ListItem item) {
		switch (item.action) {
		case "BUY":
			// Every licence option whose id equals the item's value starts a payment; with no
			// match, nothing happens.
			for (LicenseItem option : sdk.mtConfig.licenseItems) {
				if (option.id.equals(item.value))
					sdk.makePayment(sdk.createPayObj(new LicenseItemView(option, this), false));
			}
			break;
		case "IAP":
			sdk.getIAPOptions(item.value);
			break;
		case "URL":
			// Each remaining action is passed on as a numbered menu message with the item's value:
			// URL is 5, MARKET 7, ALERT 6, EXIT 3 and BACK 9.
			sdk.notifyStatus(5, item.value);
			break;
		case "MARKET":
			sdk.notifyStatus(7, item.value);
			break;
		case "ALERT":
			sdk.notifyStatus(6, item.value);
			break;
		case "EXIT":
			sdk.notifyStatus(3, item.value);
			break;
		case "BACK":
			sdk.notifyStatus(9, item.value);
			break;
		case "LEADERBOARD":
			// The item is kept for updateLeaderboard, which appends the device id to its value.
			leaderboardItem = item;
			new SendDeviceInfoAltThread(sdk).start();
			break;
		}
	}

	// opens the leaderboard with the device's id
	void updateLeaderboard(String sDevice) {
		// The id is appended as is, so a value of board?id= and device 42 give board?id=42.
		// Nothing happens if no leaderboard item was clicked.
		if (leaderboardItem != null) sdk.notifyStatus(5, leaderboardItem.value + sDevice);
	}

	void showAlert(String sTitle, String sText) {
		alertPending = true;
		DialogInterface.OnClickListener done = (d, w) -> alertPending = false;
		// STYLE_DIALOG_CUSTOM comes from the server's customdialog setting.
		if (Styles.STYLE_DIALOG_CUSTOM) {
			CustomDialog dialog = new CustomDialog(this, sTitle, sText, Styles.getText("TXT_OK"), "", "");
			dialog.setButtonListener(done);
			dialog.show();
		} else {
			new AlertDialog.Builder(this).setTitle(sTitle).setMessage(sText).setPositiveButton(Styles.getText("TXT_OK"), done).show();
		}
	}
}
