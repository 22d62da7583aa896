/*
 * Sets driver message reminders, refusing a null info before any JSON is built. The info's
 * carpooling value is sent under "remind", with the tone fields from putToneToJSONObject, to
 * "driver_msg_remind_set".
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.PromptNewMsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RDMSHandler extends RemindSetHandler {
	public String driverMsgRemindSet(PromptNewMsgInfo info) {
		if (info == null) {
			throw new PincheException("PromptNewMsgInfo parameter is null");
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("remind", info.getCarpooling());
			putToneToJSONObject(jo, info);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("driver_msg_remind_set", jo.toString(), true, false);
	}
}
