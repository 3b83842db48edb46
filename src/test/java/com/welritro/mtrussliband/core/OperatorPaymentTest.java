/*
 * Covers payments charged through the operator: the confirmation with its terms and cancel, SMS
 * payments confirmed by the server or left pending, the operator's reply SMS after an offline
 * payment, a consent code sent back by SMS, and online and voucher payments. Sending goes through
 * Robolectric's ShadowSmsManager and is answered by rebroadcasting the app's sent intent, while
 * incoming SMS are built as raw PDUs and broadcast. Each outcome is read from the latest alert, a
 * toast or GameSMT.sMessage once the menu has finished.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.welritro.mtrussliband.wid.Styles;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class OperatorPaymentTest extends MenuTestBase {

	static ShadowSmsManager.TextSmsParams lastSms() {
		// Parameters of the last SMS the app sent through the default SmsManager.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	// the phone reports the result of sending the payment's SMS
	static void smsSent(int iResultCode) {
		// Replays the app's own sent PendingIntent as an ordered broadcast with the result code,
		// so the app's receiver reads it with getResultCode.
		Intent sent = shadowOf(lastSms().getSentIntent()).getSavedIntent();
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, iResultCode, null, null);
	}

	// an SMS as the radio delivers it: a 3GPP SMS-DELIVER PDU in UCS-2
	static void smsReceived(String sFrom, String sBody) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// 0 means no SMSC address, 0x04 is an SMS-DELIVER first octet with no more messages
		// waiting, then the sender's digit count and 0x81, an unknown type of number in the ISDN
		// plan.
		pdu.writeBytes(new byte[] { 0, 0x04, (byte) sFrom.length(), (byte) 0x81 });
		// Digits are packed two per octet, low nibble first, with F padding an odd count: "7788"
		// gives 0x77 0x88, "123" gives 0x21 0xF3.
		String sDigits = sFrom.length() % 2 == 1 ? sFrom + "F" : sFrom;
		for (int i = 0; i < sDigits.length(); i += 2) pdu.write(Integer.parseInt("" + sDigits.charAt(i + 1) + sDigits.charAt(i), 16));
		byte[] text = sBody.getBytes(StandardCharsets.UTF_16BE);
		// Then protocol id 0, data coding 0x08 for UCS-2, a fixed seven-octet timestamp and the
		// text length in bytes, e.g. 6 for "SYS".
		pdu.writeBytes(new byte[] { 0, 0x08, 0x62, 0x21, 0x51, 0x21, 0, 0, 0, (byte) text.length });
		pdu.writeBytes(text);
		// The same extras as an incoming message carries: a pdus array and the 3gpp format.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForGame(MTrussSDKHandler menu, String sKey) {
		// Once the menu finishes, GameSMT must hold that key's text.
		waitFor(() -> menu.isFinishing());
		assertEquals(Styles.getText(sKey), GameSMT.sMessage);
	}

	@Test
	public void termsShowTheirTextAndCancelEndsThePayment() throws Exception {
		MTrussSDKHandler menu = openMenu();
		click(menu, "Full game online");
		// No wait is needed: click has idled the looper, so the confirmation is already shown.
		assertEquals("Buy Full game (online) for 1.99 EUR?", alertText());
		// Neutral shows the option's terms; cancel on that alert must end the payment with TXT_107
		// and clear bPaymentUnderProcess.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Billed to your mobile account.", alertText());
		press(AlertDialog.BUTTON_NEGATIVE);
		waitForAlert(Styles.getText("TXT_107"));
		assertFalse(MTrussSDK.bPaymentUnderProcess);
	}

	@Test
	public void smsPaymentIsConfirmedByTheServerOrLeftPending() throws Exception {
		MTrussSDKHandler menu = openMenu();
		// Shrinks StringUtil's polling so the pending case ends quickly.
		StringUtil.pollInterval = 10;
		StringUtil.maxCount = 30;
		buy(menu, "Full game by SMS");
		assertEquals("7788 GAME FULL", lastSms().getDestinationAddress() + " " + lastSms().getText());
		assertEquals(Styles.getText("TXT_PROCESSING_WAIT"), ShadowToast.getTextOfLatestToast());
		smsSent(Activity.RESULT_OK);
		// The server isn't paid, so after the SMS the menu closes with TXT_PENDING and one payment
		// kept pending.
		waitFor(() -> menu.isFinishing());
		assertEquals(1, StringUtil.getPending());
		assertEquals(Styles.getText("TXT_PENDING"), GameSMT.sMessage);
		// Moves the main looper's clock on; by then the game must have finished too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertTrue(game.isFinishing());

		MTrussSDKHandler again = openMenu();
		buy(again, "Full game by SMS");
		// A send failure must end in TXT_104.
		smsSent(SmsManager.RESULT_ERROR_NO_SERVICE);
		waitForAlert(Styles.getText("TXT_104"));
		server.setPaid(true);
		buy(again, "Full game by SMS");
		smsSent(Activity.RESULT_OK);
		// Paid now, so the payment completes with TXT_101 and the pending count drops to 0; a
		// fresh start then only reports the valid licence with TXT_108.
		waitForGame(again, "TXT_101");
		assertEquals(0, StringUtil.getPending());
		waitForGame(startGame(), "TXT_108");
	}

	@Test
	public void operatorsSmsAnswersAPaymentMadeOffline() throws Exception {
		MTrussSDKHandler menu = openMenu();
		// Offline before buying, so the result must come from the operator's reply SMS.
		offline();
		buy(menu, "Full game by SMS");
		smsSent(Activity.RESULT_OK);
		waitFor(() -> Styles.getText("TXT_PENDING").equals(ShadowToast.getTextOfLatestToast()));
		// A reply from the short code that isn't SYS must count as a refusal.
		smsReceived("7788", "No credit left");
		waitForAlert(Styles.getText("TXT_102"));
		buy(menu, "Full game by SMS");
		// SYS from another number must be ignored, leaving the payment in process; only SYS from
		// 7788 completes it.
		smsReceived("1234", "SYS");
		assertTrue(MTrussSDK.bPaymentUnderProcess);
		smsReceived("7788", "SYS");
		waitForGame(menu, "TXT_101");
		// isLicenseValid(0, 0, 0, 0) fails before any grant, so true here shows the licence was
		// granted.
		assertTrue(StringUtil.isLicenseValid(0, 0, 0, 0));
	}

	@Test
	public void consentCodeOfTheOperatorIsSentBack() throws Exception {
		MTrussSDKHandler menu = openMenu();
		buy(menu, "Week pass by SMS");
		smsReceived("7789", "Reply with 1111 to confirm");
		// Cancel on the operator's code request must end the payment with TXT_107.
		press(AlertDialog.BUTTON_NEGATIVE);
		waitForAlert(Styles.getText("TXT_107"));

		buy(menu, "Week pass by SMS");
		smsReceived("7789", "Reply with 4321 to confirm");
		assertEquals("Reply with 4321 to confirm", alertText());
		// tpcWaiting stays true until a code has been sent back.
		assertTrue(menu.sdk.tpcWaiting);
		// OK with the field still empty must show TXT_TPC_INVALID; its OK brings back the input.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Styles.getText("TXT_TPC_INVALID"), alertText());
		press(AlertDialog.BUTTON_POSITIVE);
		((EditText) shadowOf(lastAlert()).getView()).setText("4321");
		// The typed code goes back to 7789 as an SMS, and tpcWaiting clears.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("7789 4321", lastSms().getDestinationAddress() + " " + lastSms().getText());
		assertFalse(menu.sdk.tpcWaiting);
		smsReceived("7789", "SYS");
		waitForGame(menu, "TXT_101");
		waitForGame(startGame(), "TXT_108");
	}

	@Test
	public void onlinePaymentIsRefusedUntilPaidThenTheLicenceHolds() throws Exception {
		MTrussSDKHandler menu = openMenu();
		buy(menu, "Full game online");
		// Unpaid, the server answers NOK, which must show TXT_102.
		waitForAlert(Styles.getText("TXT_102"));
		server.setPaid(true);
		buy(menu, "Full game online");
		waitForGame(menu, "TXT_101");
		waitForGame(startGame(), "TXT_108");
	}

	@Test
	public void onlinePaymentWithoutNetworkFails() throws Exception {
		MTrussSDKHandler menu = openMenu();
		offline();
		buy(menu, "Full game online");
		// Offline, an online payment must end in TXT_103.
		waitForAlert(Styles.getText("TXT_103"));
	}

	@Test
	public void epinIsAskedAndCheckedByTheServer() throws Exception {
		MTrussSDKHandler menu = openMenu();
		buy(menu, "Ten plays with a voucher");
		// The voucher option asks for a PIN first; cancel there must end with TXT_107.
		assertEquals(Styles.getText("TXT_ENTER_PIN"), alertText());
		press(AlertDialog.BUTTON_NEGATIVE);
		waitForAlert(Styles.getText("TXT_107"));
		buy(menu, "Ten plays with a voucher");
		((EditText) shadowOf(lastAlert()).getView()).setText("9876 5432");
		press(AlertDialog.BUTTON_POSITIVE);
		// MTrussServer refuses a PIN unless it is paid, so this ends in TXT_102; once paid, the
		// same PIN passes.
		waitForAlert(Styles.getText("TXT_102"));
		server.setPaid(true);
		buy(menu, "Ten plays with a voucher");
		((EditText) shadowOf(lastAlert()).getView()).setText("9876 5432");
		press(AlertDialog.BUTTON_POSITIVE);
		waitForGame(menu, "TXT_101");
	}
}
