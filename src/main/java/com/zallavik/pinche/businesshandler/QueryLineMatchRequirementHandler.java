/*
 * Sends a requirement id together with order_by, offset and limit to
 * "query_line_match_requirement" and returns the reply. The order_by integer is passed through
 * without checking.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryLineMatchRequirementHandler extends BaseBusinessHandler {
	public String queryLineMatchRequirement(long requirement, int orderBy, int offset, int limit) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("requirement", requirement);
			jo.put("order_by", orderBy);
			jo.put("offset", offset);
			jo.put("limit", limit);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_line_match_requirement", jo.toString(), true, false);
	}
}
