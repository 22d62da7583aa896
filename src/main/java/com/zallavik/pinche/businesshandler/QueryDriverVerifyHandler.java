/*
 * Sends {"user": id} to "query_driver_verify" and returns the inherited handler's reply. Errors
 * while building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDriverVerifyHandler extends BaseBusinessHandler {
	public String queryDriverVerify(long user) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("user", user);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_driver_verify", jo.toString(), true, false);
	}
}
