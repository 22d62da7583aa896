/*
 * Sends special, order_by and the caller's position as a JSON body in the query_recommend_lines
 * request through the inherited handleHttpRequest and returns the reply string; JSON errors become
 * an unchecked PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 查询推荐线路
public class QueryRecommendLinesHandler extends BaseBusinessHandler {

	// 查询推荐线路
	public String queryRecommendLines(String special, int orderBy, double latitude, double longitude) {
		JSONObject jo = new JSONObject();

		try {
			jo.put("special", special);
			jo.put("order_by", orderBy);
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
		} catch (JSONException e) {
			throw new PincheException(e);
		}

		return handleHttpRequest("query_recommend_lines", jo.toString(), true, false);
	}
}
