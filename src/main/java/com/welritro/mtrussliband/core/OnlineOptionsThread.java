/*
 * Loads payment options with the same MTrussOp request and parseOptions call as OnlineOdpThread;
 * only the status codes differ. It reports 301 when the options parse, and 302 when the network is
 * down, the reply is empty or parsing fails.
 */
package com.welritro.mtrussliband.core;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.HttpUtil;

/* 
 * Thread for retrieving and updating game payment options.
 */
class OnlineOptionsThread extends Thread {
	final MTrussSDK sdk;

	OnlineOptionsThread(MTrussSDK sdk)
	{
		this.sdk = sdk;
	}

	public void run() {
		if (HttpUtil.isNetworkAvailable(sdk.msactivity) == false) {
			sdk.notifyStatus(302, null); 
		} else {
			List<NameValuePair> nameValuePairs = sdk.getParams();
			nameValuePairs.add(new BasicNameValuePair("mtpg","MTrussOp"));
			String vGetHttpURL = MTrussSDK.HTTP_TRANSPORT+sdk.sURL;
			sdk.logger.info("bGetOnlineOptions:MakePayment-URL:"+vGetHttpURL+"::"+nameValuePairs);
			String vHttpResponse =  HttpUtil.sendRequest(vGetHttpURL, vGetHttpURL, nameValuePairs, sdk.msactivity, 0);
			if (vHttpResponse .length() == 0) {
				sdk.logger.error("vGetOnlineOptions-HTTP response is null.");
				sdk.notifyStatus(302, null); 
			} else {  
				if (sdk.mtConfig.parseOptions(vHttpResponse,true))
				{
					sdk.notifyStatus(301, null); 
				} else {
					sdk.notifyStatus(302, null);
				}
			}
		}
	}	

}
