/*
 * Turns a LineInfo into the JSON body of a "publish_line" request. Scalar line fields are copied
 * under fixed keys. ways2JSONArray turns the waypoint array into a JSON array with one object per
 * waypoint, kept in array order. Any failure while building is rethrown as PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishLineHandler extends BaseBusinessHandler {
	public String publishLine(LineInfo line) {
		JSONObject jo = new JSONObject();

		try {
			jo.put("line_type", line.getLineType());
            jo.put("waypoints", ways2JSONArray(line.getWaypoints()));
            jo.put("starttime", line.getStarttime());
            jo.put("seats", line.getSeats());
            jo.put("cost", line.getCost());
            jo.put("sexlimit", line.getSexlimit());
            // Description and period are added only when non-null; every other field is put
            // unconditionally.
            if (line.getDescription() != null)
            	jo.put("description", line.getDescription());
            jo.put("frequency", line.getFrequency());
            if (line.getPeriod() != null)
            	jo.put("period", line.getPeriod());
            jo.put("special", line.getSpecial());
		} catch (Exception e) {
			throw new PincheException(e);
		} 

		return handleHttpRequest("publish_line", jo.toString(), true, false);
	}
	
	private JSONArray ways2JSONArray(WaypointInfo[] waypoints) {
        JSONArray ja = new JSONArray();
        
        try {
            // A null waypoints array throws NullPointerException at this loop, and the catch below
            // converts it.
            for (WaypointInfo waypoint : waypoints) {
                JSONObject jo = new JSONObject();
                jo.put("longitude", waypoint.getLongitude());
                jo.put("latitude", waypoint.getLatitude());
                jo.put("distance", waypoint.getDistance());
                jo.put("duration", waypoint.getDuration());
                jo.put("description", waypoint.getDescription());
                ja.put(jo);
            }
        } catch (Exception e) {
        	throw new PincheException(e);
        }
        
        return ja;
    }
}
