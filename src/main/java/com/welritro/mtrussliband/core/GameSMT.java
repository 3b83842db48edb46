/*
 * Hosts the game's screen, a single TextView that shows the static sMessage set by the SDK's
 * status handling and opens the MTruss menu on first creation and on every tap. A static reference
 * to the live instance lets vEnableExitTmr finish it later from a main-thread timer. notify writes
 * the pending text before it shows any toast.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.mtrussliband.lib.ConfigInfo;
import com.welritro.mtrussliband.wid.Styles;

/* 
 * The game's screen: shows the SDK's last message and opens the menu when tapped.
 */
public class GameSMT extends Activity {
	static String sMessage = "";
	private static GameSMT current;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent with exit set to true closes the activity before current is set, so no view is
		// built.
		if (getIntent().getBooleanExtra("exit", false)) {
			finish();
			return;
		}
		current = this;
		text = new TextView(this);
		text.setOnClickListener(v -> vOpenMenu());
		setContentView(text);
		// Only a fresh start opens the menu; a recreation with saved state keeps just the text.
		if (savedInstanceState == null) vOpenMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The text is refreshed on resume because sMessage is written while the menu is in front.
		if (text != null) text.setText(sMessage);
	}

	private void vOpenMenu() {
		// the options kept from the server choose the menu's style
		new ConfigInfo(this);
		startActivity(new Intent(this, Styles.STYLE_GALLERY ? MTrussSDKHandlerGal.class : MTrussSDKHandler.class));
	}

	static void notify(Context context, boolean bShowMsg, int iPending) {
		if (iPending > 0) sMessage = Styles.getText("TXT_PENDING");
		if (bShowMsg) Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
	}

	// the game's screen closes after maxCount ms while iPending payments or more are still pending
	static void vEnableExitTmr(final int iPending) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			// The count is read when the timer fires, so a setPending reset to 0 in the meantime
			// keeps the screen open.
			if (StringUtil.getPending() >= iPending && current != null) current.finish();
		}, StringUtil.maxCount);
	}
}
