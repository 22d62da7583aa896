/*
 * Sends offset and limit as one JSON object to "query_join_infos" and returns the reply string
 * unchanged. Errors while building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryJoinInfosHandler extends BaseBusinessHandler {
	public String queryJoinInfos(int offset, int limit) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("offset", offset);
			jo.put("limit", limit);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_join_infos", jo.toString(), true, false);
	}
}
