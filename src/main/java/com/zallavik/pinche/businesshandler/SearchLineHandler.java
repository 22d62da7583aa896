/*
 * Searches for lines between waypoints. The start, the filters and the paging values always go in
 * the body, while the optional end and any non-blank frequency, starttime, line_type and sex are
 * added only when given. Which endpoint is called depends on whether an end was supplied.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.WaypointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLineHandler extends BaseBusinessHandler {
	public String searchLine(WaypointInfo start, WaypointInfo end, String special, String frequency, 
			String starttime, String lineType, String sex, int orderBy, int offset, int limit) {
		String path = null;
		JSONObject jo = new JSONObject();

		try {
			// start must be non-null, because waypointToMap dereferences it and only JSONException
			// is converted to PincheException.
			jo.put("start", waypointToMap(start));
			if (end != null) {
				jo.put("end", waypointToMap(end));
			}
			jo.put("special", special);
			if (frequency != null && frequency.trim().length() > 0) {
				jo.put("frequency", frequency);
			}
			if (starttime != null && starttime.trim().length() > 0) {
				jo.put("starttime", starttime);
			}
			if (lineType != null && lineType.trim().length() > 0) {
				jo.put("line_type", lineType);
			}
			if (sex != null && sex.trim().length() > 0) {
				jo.put("sex", sex);
			}
			jo.put("order_by", orderBy);
			jo.put("offset", offset);
			jo.put("limit", limit);
			// With no end the request goes to "simple_search_line", otherwise to "search_line".
			// The "end" key is therefore present only in the second case.
			if (end == null) {
				path = "simple_search_line";
			} else {
				path = "search_line";
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest(path, jo.toString(), true, false);
	}
	
	private JSONObject waypointToMap(WaypointInfo waypoint) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("description", waypoint.getDescription());
			jo.put("longitude", waypoint.getLongitude());
			jo.put("latitude", waypoint.getLatitude());
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return jo;
	}
}
