/*
 * Offers two location queries. queryNearPersons posts a bare coordinate pair to "query_lbs".
 * queryNearLines posts a start waypoint, an optional end waypoint and filters to
 * "query_near_lines". Both reduce waypoints to description, longitude and latitude through
 * waypointToMap.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.WaypointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryNearHandler extends BaseBusinessHandler {
	public String queryNearPersons(double longitude, double latitude) {
		JSONObject jo = new JSONObject();
		
		try {
			// org.json rejects NaN or infinite doubles with JSONException, which reaches the
			// caller here as PincheException.
			jo.put("longitude", longitude);
			jo.put("latitude", latitude);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_lbs", jo.toString(), true, false);
	}
	
	public String queryNearLines(WaypointInfo start, WaypointInfo end, 
			String special, String frequency, String lineType, String sex, int orderBy) {
		JSONObject jo = new JSONObject();
		
		try {
			// start must be non-null, because waypointToMap dereferences it and the resulting
			// NullPointerException is not converted.
			jo.put("start", waypointToMap(start));
			if (end != null) {
				jo.put("end", waypointToMap(end));
			}
			jo.put("special", special);
			// Blank or whitespace-only filters are left out of the request entirely.
			if (frequency != null && frequency.trim().length() > 0) {
				jo.put("frequency", frequency);
			}
			if (lineType != null && lineType.trim().length() > 0) {
				jo.put("line_type", lineType);
			}
			if (sex != null && sex.trim().length() > 0) {
				jo.put("sex", sex);
			}
			jo.put("order_by", orderBy);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_near_lines", jo.toString(), true, false);
	}
	
	private JSONObject waypointToMap(WaypointInfo way) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("description", way.getDescription());
			jo.put("longitude", way.getLongitude());
	        jo.put("latitude", way.getLatitude());
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
        return jo;
	}
}
