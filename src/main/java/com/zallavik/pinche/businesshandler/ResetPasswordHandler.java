/*
 * Sends the mobile number, code and new password as one JSON object to "reset_password" through
 * the inherited handleHttpsRequest and returns its reply. JSON build errors become
 * PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHandler extends BaseBusinessHandler {
	public String resetPassword(String mobile, String code, String password) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("mobile", mobile);
			jo.put("code", code);
			jo.put("password", password);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpsRequest("reset_password", jo.toString(), false, false);
	}
}
