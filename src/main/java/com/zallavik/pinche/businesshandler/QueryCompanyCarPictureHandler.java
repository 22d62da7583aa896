/*
 * Sends {"company": id} to "query_company_car_picture" and returns the inherited handler's reply.
 * Errors while building the JSON are rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyCarPictureHandler extends BaseBusinessHandler {
	public String queryCompanyCarPicture(long company) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("company", company);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_company_car_picture", jo.toString(), true, false);
	}
}
