/*
 * Builds a plain Dialog as a vertical column: the message, then up to three buttons in OK, cancel,
 * neutral order, each left out when its label is empty. A click on any button calls the one
 * listener with AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL code and then
 * dismisses the dialog, so the listener may be set at any time before the click.
 */
package com.welritro.mtrussliband.wid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/* 
 * The SDK's own dialog: a message and a button for each label given.
 */
public class CustomDialog extends Dialog {
	/**
	 * Null until setButtonListener is called; until then a click only dismisses.
	 */
	private DialogInterface.OnClickListener listener;
	private final LinearLayout layout;

	public CustomDialog(Context context, String sTitle, String sMessage, String sOk, String sCancel, String sNeutral) {
		super(context);
		setTitle(sTitle);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(sMessage);
		layout.addView(text);
		vAddButton(sOk, DialogInterface.BUTTON_POSITIVE, android.R.id.button1);
		vAddButton(sCancel, DialogInterface.BUTTON_NEGATIVE, android.R.id.button2);
		vAddButton(sNeutral, DialogInterface.BUTTON_NEUTRAL, android.R.id.button3);
		setContentView(layout);
	}

	// the buttons take AlertDialog's ids
	private void vAddButton(String sLabel, final int iWhich, int iId) {
		// An empty label adds no button; a null label throws NullPointerException here.
		if (sLabel.length() == 0) return;
		Button button = new Button(getContext());
		// With these ids, callers can find the OK button with findViewById(android.R.id.button1).
		button.setId(iId);
		button.setText(sLabel);
		button.setOnClickListener(v -> {
			// The listener runs before dismiss, so it still sees the dialog showing.
			if (listener != null) listener.onClick(this, iWhich);
			dismiss();
		});
		layout.addView(button);
	}

	public void setButtonListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
}
