/*
 * Drives a licence sale for one menu Activity. The constructor reads manifest metadata and the
 * phone's identity into static fields, loads the kept options and licence, registers three SMS
 * receivers and binds Google Play billing, all of which release must undo. makePayment picks the
 * path by bill type: Google Play goes through BuyIntentThread and handleActivityResult, and other
 * types get a confirmation dialog whose acceptance sends an SMS, asks for an ePIN or starts an
 * online task. Worker threads report through notifyStatus: codes under 100 go to the menu's
 * MessageHandler, and the rest go to vOnStatus on the UI thread.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.welritro.mtrussliband.lib.ConfigInfo;
import com.welritro.mtrussliband.lib.LicenseItem;
import com.welritro.mtrussliband.wid.LicenseItemView;
import com.welritro.mtrussliband.wid.Styles;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/* 
 * The MTruss SDK: sells the game's licence and reports each step by a status code.
 */
public class MTrussSDK {
	public static final String HTTP_TRANSPORT = "http://";
	/**
	 * These are static so worker threads and ConfigInfo can read and overwrite them without an SDK
	 * reference; every new MTrussSDK rewrites them.
	 */
	public static String GLO_APP_ID = "", GLO_APP_CHAN_ID = "", GLO_APP_NAME = "", GLO_IMEI = "", GLO_MCC = "", GLO_MNC = "";
	public static String GLO_MSISDN = "", GLO_SERVER_ALERT = "";
	public static int GLO_IAP_VER = 1;
	/**
	 * Both flags are shared across SDK instances; bPaymentUnderProcess gates the handling of
	 * incoming SMS and is cleared by the final statuses.
	 */
	static boolean paymentReceived, bPaymentUnderProcess;
	private static final String ACTION_SMS_SENT = "com.welritro.mtrussliband.SMS_SENT";
	private static final String ACTION_SMS_IN = "com.welritro.mtrussliband.SMS_IN";

	final Activity msactivity;
	final Logger logger = Logger.getInstance();
	String sURL = "";
	final ConfigInfo mtConfig;
	/**
	 * Starts as the licence kept in the preferences, until makePayment or getIAPOptions replaces
	 * it.
	 */
	MTPayment paramPayment;
	IInAppBillingService billingService;
	/**
	 * billingAvailable follows the service connection callbacks; tpcWaiting is set when status 401
	 * opens the consent prompt.
	 */
	boolean billingAvailable, tpcWaiting;
	// the open menu's messages
	MessageHandler handler;
	private final BroadcastReceiver sentReceiver, incomingReceiver, smsReceiver;
	private final ServiceConnection billingConnection;

	public MTrussSDK(Activity activity) {
		msactivity = activity;
		PackageManager pm = activity.getPackageManager();
		try {
			// A manifest without meta-data gives a null metaData and lands in the catch, which
			// leaves sURL empty and the static ids at their previous values.
			Bundle settings = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			sURL = settings.getString("MTRUSS_URL", "");
			// String.valueOf accepts a numeric value as well, and turns an absent key into the
			// text null.
			GLO_APP_ID = String.valueOf(settings.get("MTRUSS_APP_ID"));
			GLO_APP_CHAN_ID = String.valueOf(settings.get("MTRUSS_CHAN_ID"));
		} catch (Exception e) {
			logger.error("MTrussSDK-settings missing from the manifest: " + e);
		}
		GLO_APP_NAME = activity.getApplicationInfo().loadLabel(pm).toString();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String sOperator = tm.getNetworkOperator();
		// The operator string is the MCC in its first three digits followed by the MNC, so a
		// 5-digit value splits into 3 and 2 digits; a shorter string keeps the old values.
		if (sOperator != null && sOperator.length() > 3) {
			GLO_MCC = sOperator.substring(0, 3);
			GLO_MNC = sOperator.substring(3);
		}
		// Both are reset first, so a call that throws a SecurityException leaves an empty string
		// rather than a previous instance's value.
		GLO_IMEI = GLO_MSISDN = null;
		try {
			GLO_IMEI = tm.getImei();
			GLO_MSISDN = tm.getLine1Number();
		} catch (SecurityException e) {
			logger.error("MTrussSDK-no phone state permission: " + e);
		}
		if (GLO_IMEI == null) GLO_IMEI = "";
		if (GLO_MSISDN == null) GLO_MSISDN = "";
		// ConfigInfo has to exist before StringUtil.vInit, because getKeptLicense reads its
		// preferences.
		mtConfig = new ConfigInfo(activity);
		StringUtil.vInit(mtConfig);
		paramPayment = StringUtil.getKeptLicense();

		sentReceiver = new SmsSentReceiver(this);
		incomingReceiver = new IncomingSmsReceiver(this);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				vOnSmsReceived(intent);
			}
		};
		// The two SDK actions are registered as not exported; the SMS_RECEIVED filter is exported
		// because the system sends that broadcast.
		activity.registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
		activity.registerReceiver(incomingReceiver, new IntentFilter(ACTION_SMS_IN), Context.RECEIVER_NOT_EXPORTED);
		activity.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);

		billingConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				billingAvailable = billingService != null;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				billingAvailable = false;
			}
		};
		// Binds to the Play Store's billing service; onServiceConnected fills billingService
		// later, so it is still null right after construction.
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billing.setPackage("com.android.vending");
		activity.bindService(billing, billingConnection, Context.BIND_AUTO_CREATE);
	}

	// an SMS from the payment's short code is the operator's answer
	private void vOnSmsReceived(Intent intent) {
		// Messages that arrive while no payment is open are ignored.
		if (!bPaymentUnderProcess) return;
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String sSender = sms.getOriginatingAddress(), sBody = sms.getMessageBody();
			// Only a message whose sender equals the payment's short code counts.
			if (!paramPayment.sShortCode.equals(sSender)) continue;
			Intent status = new Intent(ACTION_SMS_IN).setPackage(msactivity.getPackageName());
			// A body containing SYS is applied as a server answer, which grants a non-IAP licence,
			// and is reported as status 1. A BSMTPC bill passes the sender and body on as status
			// 5, and anything else is status 2. All three go to IncomingSmsReceiver through the
			// app-only broadcast.
			if (sBody.contains("SYS")) {
				mtConfig.applyResponse(sBody, new ArrayList(), "", "", paramPayment);
				status.putExtra("ifStatus", 1);
			} else if (paramPayment.sBillType.startsWith("BSMTPC")) {
				status.putExtra("ifStatus", 5).putExtra("mysender", sSender).putExtra("mybody", sBody);
			} else {
				status.putExtra("ifStatus", 2);
			}
			msactivity.sendBroadcast(status);
		}
	}

	/**
	 * Must run once per constructor, as onDestroy does; a second call throws because the receivers
	 * are already unregistered.
	 */
	void release() {
		msactivity.unregisterReceiver(sentReceiver);
		msactivity.unregisterReceiver(incomingReceiver);
		msactivity.unregisterReceiver(smsReceiver);
		msactivity.unbindService(billingConnection);
	}

	// codes under 100 are the menu's messages; the others are handled on the main thread
	void notifyStatus(final int iStatus, final Object obj) {
		if (iStatus < 100) {
			// Menu messages are dropped while no handler is attached.
			if (handler != null) handler.obtainMessage(iStatus, obj).sendToTarget();
		} else {
			msactivity.runOnUiThread(() -> vOnStatus(iStatus, obj));
		}
	}

	private void vOnStatus(int iStatus, Object obj) {
		logger.info("notifyStatus-" + iStatus);
		// The final codes, 101 to 110 and 204, close the payment, so vOnSmsReceived stops
		// reacting.
		if ((iStatus > 100 && iStatus <= 110) || iStatus == 204) bPaymentUnderProcess = false;
		switch (iStatus) {
		case 101:
			// 101 falls through into 108: both clear the pending count, put the matching TXT_ text
			// into the game screen's message, toast it and close the menu.
			paymentReceived = true;
		case 108:
			StringUtil.setPending(false, 0);
			GameSMT.sMessage = Styles.getText("TXT_" + iStatus);
			GameSMT.notify(msactivity, true, 0);
			msactivity.finish();
			break;
		case 102:
		case 103:
		case 104:
		case 107:
		case 110:
		case 204:
			// Failure codes become menu message 6 carrying the text TXT_ plus the code, so 103
			// shows TXT_103.
			notifyStatus(6, Styles.getText("TXT_" + iStatus));
			break;
		case 106:
			notifyStatus(4, obj);
			break;
		case 109:
			new SendDeviceInfoThread(this).start();
			break;
		case 202:
			new PaymentSuccessCheckThread(this).start();
			break;
		case 203:
			notifyStatus(8, obj);
			break;
		case 302:
			// 302 sets the server alert and then falls through to 301; both send the device's API
			// level as menu message 2.
			GLO_SERVER_ALERT = Styles.getText("TXT_302");
		case 301:
			notifyStatus(2, Build.VERSION.SDK_INT);
			break;
		case 303:
		case 304:
			new OnlineOptionsThread(this).start();
			break;
		case 401:
			// Marks the wait for consent before prompting; 402 reopens the prompt after an alert
			// about an invalid code.
			tpcWaiting = true;
			new TpcConsentPrompt(this);
			break;
		case 402:
			vProcessTPCMessageInvalidAlert();
			break;
		}
	}

	/**
	 * These parameters go with every server request. They are read from the static fields, so they
	 * carry the latest values, including an MSISDN updated by the server.
	 */
	List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", GLO_APP_ID));
		params.add(new BasicNameValuePair("chanid", GLO_APP_CHAN_ID));
		params.add(new BasicNameValuePair("imei", GLO_IMEI));
		params.add(new BasicNameValuePair("mcc", GLO_MCC));
		params.add(new BasicNameValuePair("mnc", GLO_MNC));
		params.add(new BasicNameValuePair("msisdn", GLO_MSISDN));
		return params;
	}

	AlertDialog.Builder newDialog(String sMessage) {
		// The dialog is not cancelable, so the user has to press one of the buttons the caller
		// sets.
		return new AlertDialog.Builder(msactivity).setTitle(GLO_APP_NAME).setMessage(sMessage).setCancelable(false);
	}

	public void makePayment(final MTPayment payment) {
		// Replaces the current payment and resets paymentReceived before any path starts.
		paramPayment = payment;
		bPaymentUnderProcess = true;
		paymentReceived = false;
		// GPLAY skips the confirmation. Other bill types are confirmed first, with
		// PaymentTermsClickListener reacting to OK, Cancel and Terms.
		if (payment.sBillType.equals("GPLAY")) {
			new BuyIntentThread(this).start();
			return;
		}
		final PaymentTermsClickListener terms = new PaymentTermsClickListener(this);
		msactivity.runOnUiThread(() -> newDialog(payment.sConfMessage).setPositiveButton(payment.sTxtOK, terms)
				.setNegativeButton(payment.sTxtCancel, terms).setNeutralButton(payment.sTxtTerms, terms).show());
	}

	void viewPaymentTerms() {
		PaymentTermsClickListener terms = new PaymentTermsClickListener(this);
		newDialog(paramPayment.sTerms).setPositiveButton(paramPayment.sTxtOK, terms).setNegativeButton(paramPayment.sTxtCancel, terms).show();
	}

	void acceptPaymentTerms() {
		// Bill types starting with BSM send the keyword to the short code. The sent report comes
		// back as ACTION_SMS_SENT to SmsSentReceiver.
		if (paramPayment.sBillType.startsWith("BSM")) {
			Intent sent = new Intent(ACTION_SMS_SENT).setPackage(msactivity.getPackageName());
			SmsManager.getDefault().sendTextMessage(paramPayment.sShortCode, null, paramPayment.sKeyWord,
					PendingIntent.getBroadcast(msactivity, 0, sent, PendingIntent.FLAG_IMMUTABLE), null);
			showMessage(Styles.getText("TXT_PROCESSING_WAIT"));
		} else if (paramPayment.sBillType.equals("EPIN")) {
			new PaymentDialog(this);
		} else {
			new LicenseOnlineTask(this).start();
		}
	}

	void vWaitforMT() {
		// Starts the timeout thread and tells the user that a reply is pending.
		new PaymentTimeoutThread(this).start();
		showMessage(Styles.getText("TXT_PENDING"));
	}

	void showMessage(final String sMessage) {
		msactivity.runOnUiThread(() -> Toast.makeText(msactivity, sMessage, Toast.LENGTH_LONG).show());
	}

	void submitTpcMessage(String sSender, String sText) {
		// The consent reply is sent with no sent or delivery report, unlike the payment SMS.
		SmsManager.getDefault().sendTextMessage(sSender, null, sText, null, null);
	}

	void vProcessTPCMessageInvalidAlert() {
		// The OK button reopens the consent prompt so the code can be entered again.
		newDialog(Styles.getText("TXT_TPC_INVALID")).setPositiveButton(Styles.getText("TXT_OK"), (d, w) -> new TpcConsentPrompt(this)).show();
	}

	MTPayment createPayObj(LicenseItemView view, boolean bIAP) {
		LicenseItem item = view.item;
		MTPayment payment = new MTPayment();
		// Prefixes the id with iap= or licid=, so id 7 bought outside IAP gives licid=7.
		payment.sLicOption = (bIAP ? "iap=" : "licid=") + item.id;
		payment.sLicID = item.id;
		payment.sBillType = item.billtype;
		payment.sShortCode = item.shortcode;
		payment.sKeyWord = item.keyword;
		payment.iLicDays = item.days;
		payment.iLicPlays = item.plays;
		payment.iLicTime = item.time;
		payment.iLicType = item.type;
		payment.sPrice = item.price;
		payment.sCurrency = item.currency;
		payment.sTerms = item.terms;
		payment.bIsIAP = bIAP;
		payment.sTxtOK = Styles.getText("TXT_OK");
		payment.sTxtCancel = Styles.getText("TXT_CANCEL");
		payment.sTxtTerms = Styles.getText("TXT_TERMS");
		// TXT_CONFIRM is formatted with the title and the price followed by the currency; for
		// example, 2.99 and EUR give 2.99 EUR.
		payment.sConfMessage = String.format(Styles.getText("TXT_CONFIRM"), item.title, item.price + " " + item.currency);
		// Google Play items reuse the licence id as their SKU and are always of the inapp purchase
		// type.
		if (item.billtype.equals("GPLAY")) {
			payment.sGPlaySKU = item.id;
			payment.sGPlayPurchaseType = "inapp";
		}
		return payment;
	}

	void setSku(String sSku) {
		paramPayment.sGPlaySKU = sSku;
	}

	void getIAPOptions(String sIapId) {
		// Starts a fresh IAP payment that holds only the id and the IAP flag, before
		// IapOptionsTask runs.
		paramPayment = new MTPayment();
		paramPayment.sLicID = sIapId;
		paramPayment.bIsIAP = true;
		new IapOptionsTask(this).start();
	}

	// Google Play's answer to the purchase started by BuyIntentThread
	void handleActivityResult(int iRequestCode, int iResultCode, Intent data) {
		// Only request code 1001 is handled; any other result is ignored.
		if (iRequestCode != 1001) return;
		Bundle extras = data == null ? null : data.getExtras();
		JSONObject purchase = new JSONObject();
		// The status stays NOK unless the result is RESULT_OK and the response code is 0. A
		// missing data intent still reports NOK to the server.
		String sStatus = "NOK";
		if (extras != null) {
			try {
				// Unparseable purchase data leaves an empty object, so every optString below
				// yields an empty string.
				purchase = new JSONObject(extras.getString("INAPP_PURCHASE_DATA", "{}"));
			} catch (Exception e) {
				logger.error("handleActivityResult-" + e);
			}
			if (iResultCode == Activity.RESULT_OK && BillingUtil.getResponseCode(extras) == 0) sStatus = "OK";
		}
		new ExternalBillingThread(this, "GPLAY", sStatus, purchase.optString("orderId"), purchase.optString("packageName"),
				purchase.optString("productId"), purchase.optString("purchaseTime"), purchase.optString("purchaseState"),
				purchase.optString("purchaseToken")).start();
	}
}
