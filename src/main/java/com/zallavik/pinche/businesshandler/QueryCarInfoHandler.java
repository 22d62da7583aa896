/*
 * Sends {"driver": id} to "query_car_info" and returns the inherited handler's reply. Errors while
 * building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCarInfoHandler extends BaseBusinessHandler {
	public String queryCarInfo(long driver) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("driver", driver);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_car_info", jo.toString(), true, false);
	}
}
