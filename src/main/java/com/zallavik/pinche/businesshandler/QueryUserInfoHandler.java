/*
 * Sends {"user": id} to "query_user_info" and returns the inherited handler's reply. Errors while
 * building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserInfoHandler extends BaseBusinessHandler {
	public String queryUserInfo(long user) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("user", user);
		} catch (JSONException e) {
			throw new PincheException(e);
		} 
		
		return handleHttpRequest("query_user_info", jo.toString(), true, false);
	}
}
