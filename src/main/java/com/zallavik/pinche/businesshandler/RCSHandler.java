/*
 * Sets carpooling reminder preferences and rejects a null info before building anything. The
 * carpooling prompt value goes under "remind", putToneToJSONObject adds the shared tone fields,
 * and the result is posted to "carpooling_remind_set".
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.PromptCarpoolingInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RCSHandler extends RemindSetHandler {
	public String carpoolingRemindSet(PromptCarpoolingInfo info) {
		if (info == null) {
			throw new PincheException("PromptNewMsgInfo parameter is null");
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("remind", info.getCarpoolingPrompt());
			putToneToJSONObject(jo, info);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("carpooling_remind_set", jo.toString(), true, false);
	}
}
