/*
 * Holds the menu items, the licence options and the server settings parsed from the MTruss
 * server's answers, plus the private preferences file mtruss that also keeps the licence. An
 * answer is Base64 text whose lines are pipe-separated records. applyResponse reads the lines in
 * order, grants the licence on SYS or ALR and writes settings into static fields of other classes.
 * It replaces the item lists only when the answer brought new ones.
 */
package com.welritro.mtrussliband.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritro.mtrussliband.core.MTPayment;
import com.welritro.mtrussliband.core.MTrussSDK;
import com.welritro.mtrussliband.core.StringUtil;
import com.welritro.mtrussliband.wid.ListItem;
import com.welritro.mtrussliband.wid.ListItemAdapter;
import com.welritro.mtrussliband.wid.Styles;

import java.util.ArrayList;
import java.util.List;

/* 
 * The menu, the licence options and the settings sent by the MTruss server.
 */
public class ConfigInfo {
	public List<ListItem> items = new ArrayList<ListItem>();
	public List<LicenseItem> licenseItems = new ArrayList<LicenseItem>();
	public final ListItemAdapter adapter = new ListItemAdapter();
	public final SharedPreferences prefs;
	/**
	 * Stays 1 until a disclaimer setting arrives.
	 */
	private int iDisclaimerMode = 1;

	// parses the options kept from the last answer, so the menu has its items without network
	public ConfigInfo(Context context) {
		prefs = context.getSharedPreferences("mtruss", Context.MODE_PRIVATE);
		parseOptions(prefs.getString("options", ""), false);
	}

	public boolean applyResponse(String sText, List params, String s1, String s2, MTPayment payment) {
		boolean bApplied = false;
		List<ListItem> newItems = null;
		List<LicenseItem> newLicenseItems = null;
		for (String sLine : sText.split("\n")) {
			// The -1 limit keeps trailing empty fields, so a line such as ITEM|a|b|c| still has 5
			// fields and passes the ITEM check.
			String[] aFields = sLine.trim().split("\\|", -1);
			String sKind = aFields[0];
			if (sKind.equals("SYS") || sKind.equals("ALR")) {
				// The payment is granted once for each SYS or ALR line, but never for an IAP
				// payment or when no payment is given.
				if (payment != null && !payment.bIsIAP) StringUtil.vGrantLicense(payment);
			} else if (sKind.equals("MSISDN") && aFields.length > 1) {
				MTrussSDK.GLO_MSISDN = aFields[1];
			} else if (sKind.equals("ALERT") && aFields.length > 1) {
				MTrussSDK.GLO_SERVER_ALERT = aFields[1];
			} else if (sKind.equals("ODP") && aFields.length > 2) {
				vSetOdp(aFields[1], aFields[2]);
			} else if (sKind.equals("OPT") && aFields.length > 12) {
				if (newLicenseItems == null) newLicenseItems = new ArrayList<LicenseItem>();
				newLicenseItems.add(new LicenseItem(aFields));
			} else if (sKind.equals("ITEM") && aFields.length > 4) {
				if (newItems == null) newItems = new ArrayList<ListItem>();
				newItems.add(new ListItem(aFields[1], aFields[2], aFields[3], NetUtils.toInt(aFields[4])));
			} else {
				// Unknown or short lines do not set bApplied, so an answer made only of such lines
				// returns false.
				continue;
			}
			bApplied = true;
		}
		// The lists are replaced whole, not merged; an answer without OPT or ITEM lines keeps the
		// current ones.
		if (newItems != null) items = newItems;
		if (newLicenseItems != null) licenseItems = newLicenseItems;
		return bApplied;
	}

	private void vSetOdp(String sKey, String sValue) {
		// Unknown keys are ignored, and the boolean settings are on only for the value 1.
		int iValue = NetUtils.toInt(sValue);
		if (sKey.equals("maxcount")) StringUtil.maxCount = iValue;
		else if (sKey.equals("poll")) StringUtil.pollInterval = iValue;
		else if (sKey.equals("iapver")) MTrussSDK.GLO_IAP_VER = iValue;
		else if (sKey.equals("disclaimer")) iDisclaimerMode = iValue;
		else if (sKey.equals("customdialog")) Styles.STYLE_DIALOG_CUSTOM = iValue == 1;
		else if (sKey.equals("mtcontrolled")) Styles.IS_GAME_MTRUSS_CONTROLLED = iValue == 1;
		else if (sKey.equals("gallery")) Styles.STYLE_GALLERY = iValue == 1;
	}

	// decodes an answer of the server and applies it; bSave keeps it for the next start
	public boolean parseOptions(String sRaw, boolean bSave) {
		try {
			// Line breaks are stripped before decoding, and then each literal backslash followed
			// by n in the decoded text becomes a real line break.
			String sText = StringUtil.replace(Codec.decode(sRaw.replace("\n", "")), "\\n", "\n").trim();
			// An answer with no recognised line, or one that throws while being decoded, returns
			// false and is not saved.
			if (!applyResponse(sText, new ArrayList(), "", "", null)) return false;
			if (bSave) prefs.edit().putString("options", sRaw).apply();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// keeps the items shown on this OS version: the click listeners index this list
	public List<ListItem> getItems(int iOsVer) {
		List<ListItem> shown = new ArrayList<ListItem>();
		for (ListItem item : items) {
			if (item.minos <= iOsVer) shown.add(item);
		}
		// Filters in place: items is overwritten, so an item with minos 21 is dropped for good on
		// OS 19 until the next answer is parsed.
		items = shown;
		return items;
	}

	public int getDisclaimerMode() {
		return iDisclaimerMode;
	}
}
