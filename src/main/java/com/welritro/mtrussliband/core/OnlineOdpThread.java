/*
 * Fetches operator settings from the MTruss server under page MTrussOp and loads them through
 * mtConfig.parseOptions. It reports 303 on success, and 304 for no network, an empty reply or a
 * parse failure. The reply is parsed as received, without the Codec decode step that the billing
 * threads apply.
 */
package com.welritro.mtrussliband.core;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.HttpUtil;

/* 
 * Thread for retrieving and updating game operator specific settings.
 */
class OnlineOdpThread extends Thread {
	final MTrussSDK sdk;

	OnlineOdpThread(MTrussSDK sdk)
	{
		this.sdk = sdk;
	}

	public void run() {

		if (HttpUtil.isNetworkAvailable(sdk.msactivity) == false) {
			sdk.notifyStatus(304, null); 
		} else {
			List<NameValuePair> nameValuePairs = sdk.getParams();
			String vGetHttpURL = MTrussSDK.HTTP_TRANSPORT+sdk.sURL;
			nameValuePairs.add(new BasicNameValuePair("mtpg","MTrussOp"));
			sdk.logger.info("vGetOnlineODP-URL:"+vGetHttpURL+"::"+nameValuePairs);
			String vHttpResponse = HttpUtil.sendRequest(vGetHttpURL, vGetHttpURL, nameValuePairs, sdk.msactivity, 0);

			if (vHttpResponse.length() == 0) {
				sdk.logger.error("vGetOnlineODP-HTTP response is null.");
				sdk.notifyStatus(304, null); 
			} else {
				sdk.logger.info("vGetOnlineODP-"+vHttpResponse);
				// The boolean from parseOptions alone decides between 303 and 304.
				if (sdk.mtConfig.parseOptions(vHttpResponse,true)){
					sdk.notifyStatus(303, null); 
				} else {
					sdk.notifyStatus(304, null); 
				}
			}
		}
	}
}
