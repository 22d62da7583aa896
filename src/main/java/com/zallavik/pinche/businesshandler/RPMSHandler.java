/*
 * Sets passenger message reminders, refusing a null info first. The carpooling, watch and demand
 * values go under their own keys, followed by ring, ring_uri, ring_name and vibrate from
 * putToneToJSONObject, to "pessanger_msg_remind_set".
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.PromptNewMsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RPMSHandler extends RemindSetHandler {
	public String pessangerMsgRemindSet(PromptNewMsgInfo info) {
		if (info == null) {
			throw new PincheException("PromptNewMsgInfo parameter is null");
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("carpooling", info.getCarpooling());
			jo.put("watch", info.getWatch());
			jo.put("demand", info.getDemand());
			putToneToJSONObject(jo, info);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("pessanger_msg_remind_set", jo.toString(), true, false);
	}
}
