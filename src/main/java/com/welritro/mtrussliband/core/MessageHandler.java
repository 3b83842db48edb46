/*
 * Runs UI work for MTrussSDKHandler on the thread that owns this Handler, chosen by Message.what
 * with msg.obj as the payload. The cases cover menu and leaderboard setup and refreshing the item
 * adapter with alerts and a disclaimer. They also cover blocking dialogs that then exit or
 * background the app, closing the payment screen, and opening web or market links. The activity is
 * held weakly and looked up again on every call.
 */
package com.welritro.mtrussliband.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.ConfigInfo;
import com.welritro.mtrussliband.lib.NetUtils;
import com.welritro.mtrussliband.wid.CustomDialog;
import com.welritro.mtrussliband.wid.Styles;
import com.welritro.mtrussliband.wid.TitledText;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/* 
 * Handler for MTruss UI messages and events.
 */
class MessageHandler extends Handler {
	/**
	 * A WeakReference does not stop the activity from being garbage collected once nothing else
	 * holds it.
	 */
	private final WeakReference<MTrussSDKHandler> handlerRef;

	MessageHandler(MTrussSDKHandler handler) {
		handlerRef = new WeakReference<MTrussSDKHandler>(handler);
	}
	/**
	 * Restarts GameSMT with CLEAR_TOP and an exit extra, which removes the activities above it. It
	 * then clears GameSMT.sMessage and finishes the handler activity.
	 */
	final void exitApp() {
		MTrussSDKHandler handler = handlerRef.get(); 
		Intent intent = new Intent(handler,GameSMT.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit", true);
		GameSMT.sMessage="";
		handler.startActivity(intent);
		handler.finish();
	}

	/**
	 * Moves the whole task behind other apps without finishing any activity.
	 */
	final void sendToBackground() {
		MTrussSDKHandler handler = handlerRef.get(); 
		handler.moveTaskToBack(true);
	}

	public void handleMessage(Message msg) {
		boolean bShowMsg=true;
		int iPending=0;
		MTrussSDKHandler handler = handlerRef.get(); 
		switch (msg.what) {

		case 0:
			// A null payload leaves the menu as it was.
			if (msg.obj!=null)
				handler.initMenu(msg.obj.toString());
			break;

		case 1:
			handler.updateLeaderboard(msg.obj.toString());
			break;

		case 2:
			// The payload is an OS version number used to choose which items the adapter shows.
			// The server alert is shown if set and is always cleared at the end of this case.
			int osver = NetUtils.toInt(msg.obj.toString());
			handler.sdk.mtConfig.adapter.setItems(handler.sdk.mtConfig.getItems(osver));
			MTrussSDKHandler.alertPending=false;
			if (MTrussSDK.GLO_SERVER_ALERT.length()>0) {
				handler.showAlert(MTrussSDK.GLO_APP_NAME,MTrussSDK.GLO_SERVER_ALERT);
			}
			if (!MTrussSDKHandler.disclaimerShown) {
				// The flag is set before the mode check, so the disclaimer is considered only once
				// per process, even when the config turns it off. A null config leaves it on.
				MTrussSDKHandler.disclaimerShown=true;
				ConfigInfo mtConfig = StringUtil.getConfigInfo();
				boolean bShowDisclaimer=true;
				//if disclaimer is off do not load disclaimer text
				if (mtConfig!=null) {
					if (mtConfig.getDisclaimerMode()!=1) bShowDisclaimer=false;
				}
				if (bShowDisclaimer) {			
					MTrussSDKHandler.disclaimerShown=true;
					TitledText message = new TitledText(Styles.getText("TXT_DISCLAIMER")) ;
					handler.showAlert(message.title,message.body);
				}
			}
			MTrussSDK.GLO_SERVER_ALERT="";
			break;

		case 3:
			// An empty payload exits at once. Otherwise a non-cancelable dialog shows the text and
			// either button exits. The dialog is a CustomDialog or the platform AlertDialog,
			// depending on Styles.STYLE_DIALOG_CUSTOM.
			if (msg.obj.toString().equals("")) {
				exitApp();
			} else {
				if (Styles.STYLE_DIALOG_CUSTOM) {
					CustomDialog builder = new CustomDialog(handler,MTrussSDK.GLO_APP_NAME,msg.obj.toString(), Styles.getText("TXT_OK"),"","");
					builder.setButtonListener(new DialogInterface.OnClickListener()
					{   
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								exitApp();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								exitApp();
								break;
							}
						}
					});
					builder.setCancelable( false );
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(handler);
					builder.setTitle(MTrussSDK.GLO_APP_NAME);
					builder.setMessage(msg.obj.toString());  
					builder.setCancelable(false);
					builder.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener()
					{   
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								exitApp();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								exitApp();
								break;
							}
						}
					});  
					builder.show();
				}
			}
			break;

		case 4:
			// Records one pending payment and reads the count back. A positive count hides
			// GameSMT's message and, unless the game is MTruss-controlled, starts its exit timer.
			// The handler activity always closes.
			StringUtil.setPending(true,1);
			iPending = StringUtil.getPending();
			if (iPending>0)	{
				bShowMsg=false;
				if (!Styles.IS_GAME_MTRUSS_CONTROLLED)
					GameSMT.vEnableExitTmr(iPending);
			}
			GameSMT.notify(handler,bShowMsg,iPending);
			handler.finish();
			break;

		case 5:
			String surl = msg.obj.toString() ;
			surl = surl.replaceAll("GLOMTMSISDN",URLEncoder.encode(Codec.encode(MTrussSDK.GLO_MSISDN)));
			surl = surl.replaceAll("GLOMTAPPID",MTrussSDK.GLO_APP_ID);
			surl = surl.replaceAll("GLOMTCHANID",MTrussSDK.GLO_APP_CHAN_ID);
			handler.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+surl)));
			break;

		case 6:
			handler.showAlert(MTrussSDK.GLO_APP_NAME,msg.obj.toString());
			break;

		case 7:
			String marketID = msg.obj.toString();
			Intent	intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://"+marketID));
			handler.startActivity(intent);
			break;

		case 8:
			// Redraws the list after its items change in place.
			handler.sdk.mtConfig.adapter.notifyDataSetChanged();
			break;

		case 9:
			// Works like case 3, except that it only sends the app to the background, and only the
			// OK button reacts.
			if (msg.obj.toString().equals("")) {
				sendToBackground();
			} else {
				if (Styles.STYLE_DIALOG_CUSTOM) {
					CustomDialog builder = new CustomDialog(handler,MTrussSDK.GLO_APP_NAME,msg.obj.toString(), Styles.getText("TXT_OK"),"","");
					builder.setButtonListener(new DialogInterface.OnClickListener()
					{   
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								sendToBackground();
								break;
							}
						}
					});
					builder.setCancelable( false );
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(handler);
					builder.setTitle(MTrussSDK.GLO_APP_NAME);
					builder.setMessage(msg.obj.toString());  
					builder.setCancelable(false);
					builder.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener()
					{   
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								sendToBackground();
								break;
							}
						}
					});  
					builder.show();
				}
			}
			break;    
		}
		// The base Handler implementation does nothing, so unmatched codes are ignored.
		super.handleMessage(msg);
	}
}
