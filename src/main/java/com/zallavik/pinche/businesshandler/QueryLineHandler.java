/*
 * Sends {"line": id} to "query_line" and returns the inherited handler's reply. Errors while
 * building the JSON become PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryLineHandler extends BaseBusinessHandler {
	public String queryLine(long line) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("line", line);
		} catch (JSONException e) {
			throw new PincheException(e);
		} 
		
		return handleHttpRequest("query_line", jo.toString(), true, false);
	}
}
