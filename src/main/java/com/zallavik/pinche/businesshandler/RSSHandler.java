/*
 * Sends the integer state as {"state": n} to "realtime_service_set" and returns the reply. The
 * value is not range-checked before sending.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class RSSHandler extends BaseBusinessHandler {
	public String realtimeServiceSet(int state) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("state", state);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("realtime_service_set", jo.toString(), true, false);
	}
}
