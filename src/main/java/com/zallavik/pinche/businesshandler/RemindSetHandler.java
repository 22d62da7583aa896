/*
 * Shared base for the reminder-setting handlers. It adds the four tone fields of a PromptInfo to a
 * request object the caller has already started, filling ring_name from the ring title.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.PromptInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemindSetHandler extends BaseBusinessHandler {
	protected void putToneToJSONObject(JSONObject jo, PromptInfo info) {
		try {
			jo.put("ring", info.getRing());
			jo.put("ring_uri", info.getRingUri());
			jo.put("ring_name", info.getRingTitle());
			jo.put("vibrate", info.getVibrate()); 
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}
}
