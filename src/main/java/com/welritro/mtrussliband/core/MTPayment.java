/*
 * Carries one purchase through the SDK: the chosen licence, its billing type and short code, the
 * dialog texts and the Google Play fields. It is Parcelable so it can travel in Intents, packing
 * every string into one array in a fixed order followed by two ints. It is also Cloneable for a
 * shallow copy.
 */
package com.welritro.mtrussliband.core;

import android.os.Parcel;
import android.os.Parcelable;

/* 
 * A payment: the licence option bought, how it is billed and the texts shown.
 */
public class MTPayment implements Parcelable, Cloneable {
	public String sGPlaySKU = "", sGPlayPackage = "", sGPlayDeveloperPayload = "", sGPlayPurchaseType = "";
	public String sLicOption = "", sLicID = "", sBillType = "", sExtraTPCMTSender = "", sExtraTPCMTMessage = "";
	/**
	 * These are Strings, not ints, and vGrantLicense stores them as strings too.
	 */
	public String iLicDays = "", iLicPlays = "", iLicTime = "";
	public String sTxtOK = "", sTxtCancel = "", sTxtTerms = "", sCurrency = "", sPrice = "", sTerms = "";
	public String sShortCode = "", sKeyWord = "", sConfMessage = "", sTxnID = "", PDATA = "", SDATA = "";
	public int iLicType;
	public boolean bIsIAP;

	public MTPayment() {
	}

	private MTPayment(Parcel in) {
		// The indexes must match the order written in writeToParcel; a new field has to take the
		// same position in both places.
		String[] a = in.createStringArray();
		sGPlaySKU = a[0]; sGPlayPackage = a[1]; sGPlayDeveloperPayload = a[2]; sGPlayPurchaseType = a[3];
		sLicOption = a[4]; sLicID = a[5]; sBillType = a[6]; sExtraTPCMTSender = a[7]; sExtraTPCMTMessage = a[8];
		iLicDays = a[9]; iLicPlays = a[10]; iLicTime = a[11];
		sTxtOK = a[12]; sTxtCancel = a[13]; sTxtTerms = a[14]; sCurrency = a[15]; sPrice = a[16]; sTerms = a[17];
		sShortCode = a[18]; sKeyWord = a[19]; sConfMessage = a[20]; sTxnID = a[21]; PDATA = a[22]; SDATA = a[23];
		iLicType = in.readInt();
		// The boolean travels as an int, with 1 for true.
		bIsIAP = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(new String[] { sGPlaySKU, sGPlayPackage, sGPlayDeveloperPayload, sGPlayPurchaseType,
				sLicOption, sLicID, sBillType, sExtraTPCMTSender, sExtraTPCMTMessage, iLicDays, iLicPlays, iLicTime,
				sTxtOK, sTxtCancel, sTxtTerms, sCurrency, sPrice, sTerms,
				sShortCode, sKeyWord, sConfMessage, sTxnID, PDATA, SDATA });
		out.writeInt(iLicType);
		out.writeInt(bIsIAP ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public MTPayment clone() {
		try {
			// A shallow copy is enough, since every field is either a String or a primitive.
			return (MTPayment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public static final Parcelable.Creator<MTPayment> CREATOR = new Parcelable.Creator<MTPayment>() {
		public MTPayment createFromParcel(Parcel in) {
			return new MTPayment(in);
		}

		public MTPayment[] newArray(int size) {
			return new MTPayment[size];
		}
	};
}
