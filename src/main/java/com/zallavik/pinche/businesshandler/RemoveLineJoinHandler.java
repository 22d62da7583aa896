/*
 * Sends {"join": id} to "remove_line_join" and returns the inherited handler's reply. Errors while
 * building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveLineJoinHandler extends BaseBusinessHandler {
	public String romveLineJoin(long join) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("join", join);
		} catch (JSONException e) {
			throw new PincheException(e);
		} 
		
		return handleHttpRequest("remove_line_join", jo.toString(), true, false);
	}
}
