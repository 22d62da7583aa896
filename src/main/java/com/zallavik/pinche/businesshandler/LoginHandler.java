/*
 * Builds a login request holding the mobile number, password and login role as one JSON object. It
 * sends the request to the "login" endpoint through the inherited handleHttpsRequest and returns
 * its reply string.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends BaseBusinessHandler {
	public String login(String mobile, String password, String loginRole) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("mobile", mobile);
			jo.put("password", password);
			jo.put("login_role", loginRole);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpsRequest("login", jo.toString(), false, true);
	}
}
