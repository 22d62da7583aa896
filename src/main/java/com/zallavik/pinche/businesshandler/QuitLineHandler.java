/*
 * Sends a join id to "quit_line". The reason is added only when it has non-blank text, so a reason
 * of "  " sends just the join id.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitLineHandler extends BaseBusinessHandler {
	public String quitLine(long join, String reason) {
		JSONObject jo = new JSONObject();

		try {
			jo.put("join", join);
			if (reason != null && reason.trim().length() > 0) {
				jo.put("reason", reason);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		} 

		return handleHttpRequest("quit_line", jo.toString(), true, false);
	}
}
