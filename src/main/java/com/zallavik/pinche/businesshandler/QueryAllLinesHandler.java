/*
 * Sends user id, special value, offset and limit as one JSON object to "query_all_lines" and
 * returns the reply string. A JSONException while building becomes PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAllLinesHandler extends BaseBusinessHandler {
	public String queryAllLines(long user, String special, int offset, int limit) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("user", user);
			jo.put("special", special);
			jo.put("offset", offset);
			jo.put("limit", limit);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_all_lines", jo.toString(), true, false);
	}
}
