/*
 * Posts a Google Play purchase result to the MTruss server under page MTrussExternBilling, then
 * tells the SDK how it ended. The constructor stores the purchase fields as strings. run adds them
 * to the SDK's base parameters and repeats the request until a non-empty reply arrives. It passes
 * that reply to mtConfig.applyResponse and finally calls notifyStatus with sdk.paramPayment.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.Codec;
import com.welritro.mtrussliband.lib.HttpUtil;

/* 
 * Thread for calling external game billing.
 */
class ExternalBillingThread extends Thread {
	final MTrussSDK sdk;
	private final String gpStatus,orderId, packageName,productId,purchaseTime,purchaseState,purchaseToken,provider;

	ExternalBillingThread(MTrussSDK sdk, String provider,String gpStatus,String orderId,String packageName,String productId,String purchaseTime,String purchaseState,String purchaseToken) {
		this.sdk = sdk;
		this.provider = provider;
		this.gpStatus = gpStatus;
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}


	public void run() {

		// With no network nothing is sent and no status is reported.
		if (HttpUtil.isNetworkAvailable(sdk.msactivity))
		{
			String vHttpResponse="";
			List<NameValuePair> nameValuePairs = sdk.getParams();
			nameValuePairs.add(new BasicNameValuePair("mtpg","MTrussExternBilling"));
			String vpostURL = MTrussSDK.HTTP_TRANSPORT+sdk.sURL;
			nameValuePairs.add(new BasicNameValuePair("licid",sdk.paramPayment.sLicID));
			nameValuePairs.add(new BasicNameValuePair("mtprovider",provider));
			nameValuePairs.add(new BasicNameValuePair("gpstatus",this.gpStatus));
			nameValuePairs.add(new BasicNameValuePair("gporderId",this.orderId));
			nameValuePairs.add(new BasicNameValuePair("gppackageName",this.packageName));
			nameValuePairs.add(new BasicNameValuePair("gpproductId",this.productId));
			nameValuePairs.add(new BasicNameValuePair("gppurchaseTime",this.purchaseTime));
			nameValuePairs.add(new BasicNameValuePair("gppurchaseState",this.purchaseState));
			nameValuePairs.add(new BasicNameValuePair("gppurchaseToken",this.purchaseToken));
			sdk.logger.info("vUpdateGplayStatustoServer-URL:"+vpostURL+"::"+nameValuePairs);

			// There is no pause between attempts, and an exception only ends that attempt. A
			// failing server therefore costs at most five immediate requests.
			int iCount=0;
			// up to 5 attempts until a response is received
			while (iCount<5 && vHttpResponse.length() == 0) {
				iCount++;
				vHttpResponse = "";
				try {
					String mHttpResponse = HttpUtil.sendRequest(vpostURL, vpostURL, nameValuePairs, sdk.msactivity,0);
					if (mHttpResponse.length()>0) {
						mHttpResponse=Codec.decode(mHttpResponse);
						// The reply is decoded by Codec, and literal backslash-n pairs become real
						// line breaks before trimming.
						mHttpResponse = StringUtil.replace(mHttpResponse, "\\n", "\n").trim();
						vHttpResponse = mHttpResponse ;
						sdk.mtConfig.applyResponse(mHttpResponse ,new ArrayList<NameValuePair>(),"","",sdk.paramPayment);
					} 
				} catch (Exception e) {
				}
			}
			// An empty reply after all attempts gives 103.
			if (vHttpResponse.length() == 0) {
				sdk.notifyStatus(103, sdk.paramPayment);
			} else {
				// The outcome follows the gpStatus passed in from Play, not the server reply: "OK"
				// gives 101 and anything else gives 102.
				if (gpStatus.equals("OK")) 
					sdk.notifyStatus(101, sdk.paramPayment);
				else	
					sdk.notifyStatus(102, sdk.paramPayment);
			}
		}
	}

}
