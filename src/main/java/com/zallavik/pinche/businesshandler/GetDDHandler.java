/*
 * Asks get_distance_duration for the driving distance and time along a list of waypoints, which
 * are sent in the given order as a JSON array with the session cookie over https.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.WaypointInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取两点间驾车距离及时长
public class GetDDHandler extends BaseBusinessHandler {

    // 获取两点间驾车距离及时长
    public String getDistanceDuration(WaypointInfo[] waypoints) {
        // A null array is rejected before any request is made; an empty array is sent as an empty
        // list.
        if (waypoints == null) {
            throw new PincheException("waypoints is null");
        }

        JSONObject jo = new JSONObject();

        try {
            jo.put("waypoints", ways2JSONArray(waypoints));
        } catch (JSONException e) {
            throw new PincheException(e);
        }

        return handleHttpRequest("get_distance_duration", jo.toString(), true,
                false);
    }

    private JSONArray ways2JSONArray(WaypointInfo[] waypointInfos) {
        JSONArray ja = new JSONArray();

        // Each waypoint becomes an object with longitude, latitude and description; a null element
        // or a failing put throws PincheException and aborts the whole request.
        for (WaypointInfo wi : waypointInfos) {
            try {
                JSONObject jo = new JSONObject();

                jo.put("longitude", wi.getLongitude());
                jo.put("latitude", wi.getLatitude());
                jo.put("description", wi.getDescription());

                ja.put(jo);
            } catch (Exception e) {
                throw new PincheException(e);
            }
        }

        return ja;
    }

}
