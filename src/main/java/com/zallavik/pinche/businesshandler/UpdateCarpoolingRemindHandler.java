/*
 * Wraps the given join id in a JSON object under the key join, posts it as
 * update_carpooling_remind, and returns the base handler's response string unchanged.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarpoolingRemindHandler extends BaseBusinessHandler {
	public String updateCarpoolingRemind(long join) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("join", join);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		return handleHttpRequest("update_carpooling_remind", jsonObject.toString(), true, false);
	}
}
