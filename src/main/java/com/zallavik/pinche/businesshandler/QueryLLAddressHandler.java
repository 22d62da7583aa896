/*
 * Builds a JSON body with longitude and latitude and sends it as the query_ll_address request
 * through the inherited handleHttpRequest, returning its string result.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 根据经纬度查询地址
public class QueryLLAddressHandler extends BaseBusinessHandler {

	// 根据经纬度查询地址
	public String getAddressByLL(double longitude, double latitude) {
		JSONObject jo = new JSONObject();

		try {
			jo.put("longitude", longitude);
			jo.put("latitude", latitude);
		} catch (JSONException e) {
			throw new PincheException(e);
		}

		return handleHttpRequest("query_ll_address", jo.toString(), true, false);
	}
}
