/*
 * Holds three public style switches, all false at start and writable from any code, and a fixed
 * table of English texts looked up by key. Keys such as TXT_101 or TXT_302 carry the texts of
 * numbered results. getText never returns null for a key, so callers can show its result directly.
 */
package com.welritro.mtrussliband.wid;

import java.util.HashMap;
import java.util.Map;

/* 
 * The SDK's texts and the styles set by the server.
 */
public class Styles {
	public static boolean STYLE_DIALOG_CUSTOM = false;
	public static boolean IS_GAME_MTRUSS_CONTROLLED = false;
	public static boolean STYLE_GALLERY = false;

	/**
	 * Filled once by the static block below; this class offers no way to change it afterwards.
	 */
	private static final Map<String, String> TEXTS = new HashMap<String, String>();
	static {
		TEXTS.put("TXT_OK", "OK");
		TEXTS.put("TXT_CANCEL", "Cancel");
		TEXTS.put("TXT_TERMS", "Terms");
		// Two parts split by '\n': TitledText gives "Disclaimer" as title and the sentence as
		// body, and tests compare only the part after the newline.
		TEXTS.put("TXT_DISCLAIMER", "Disclaimer\nPurchases in this game are charged to your phone bill or account. Ask the bill payer before you buy.");
		TEXTS.put("TXT_PROCESSING_WAIT", "Your payment is being processed, please wait.");
		TEXTS.put("TXT_PENDING", "Your payment is pending. The game unlocks once it is confirmed.");
		TEXTS.put("TXT_ENTER_PIN", "Enter the PIN of your voucher:");
		TEXTS.put("TXT_TPC_INVALID", "Please enter the code that your operator sent you.");
		// Positional pattern for String.format: "Level pack" and "0.99 EUR" give "Buy Level pack
		// for 0.99 EUR?".
		TEXTS.put("TXT_CONFIRM", "Buy %1$s for %2$s?");
		TEXTS.put("TXT_101", "Thank you! Your payment was received and the game is unlocked.");
		TEXTS.put("TXT_102", "Your payment was refused.");
		TEXTS.put("TXT_103", "The payment server can't be reached. Please try again later.");
		TEXTS.put("TXT_104", "The SMS could not be sent.");
		TEXTS.put("TXT_107", "The payment was cancelled.");
		TEXTS.put("TXT_108", "Your licence is valid. Enjoy the game!");
		TEXTS.put("TXT_110", "Google Play billing is not available.");
		TEXTS.put("TXT_204", "No in-app options are available.");
		TEXTS.put("TXT_302", "You are offline: the menu shows the options of your last visit.");
	}

	// a key it lacks gives the key
	public static String getText(String sKey) {
		String sText = TEXTS.get(sKey);
		return sText == null ? sKey : sText;
	}
}
