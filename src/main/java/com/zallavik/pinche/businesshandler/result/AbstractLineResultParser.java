/*
 * Gives line-result parsers a shared way to turn one line object from a server reply into a
 * LineInfo, including its waypoint list. Required keys are read with get calls, so a missing one
 * raises a JSONException that is rethrown as PincheException. Optional keys are guarded with
 * isNull and, when absent, leave the LineInfo field at whatever value it starts with.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WaypointInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLineResultParser extends BaseResultParser {

	protected LineInfo getLineInfoFromJSONObject(JSONObject line) {
		// Stays null when the input is null, so callers get null back rather than an exception.
		LineInfo lineInfo = null;

		if (line != null) {
			lineInfo = new LineInfo();

			try {
				lineInfo.setUserId(line.getLong("user"));
				if (!line.isNull("mobile"))
					lineInfo.setMobile(line.getString("mobile"));
				if (!line.isNull("nickname"))
					lineInfo.setNickname(line.getString("nickname"));
				if (!line.isNull("portrait"))
					lineInfo.setPortrait(line.getString("portrait"));
				if (!line.isNull("grade"))
					lineInfo.setGrade(line.getDouble("grade"));
				lineInfo.setLineId(line.getLong("line"));
				lineInfo.setPublishTime(line.getString("publish_time"));
				lineInfo.setLineType(line.getString("line_type"));
				lineInfo.setWaypoints(getWaypoints(line.getJSONArray("waypoints")));
				lineInfo.setStarttime(line.getString("starttime"));
				lineInfo.setSeats(line.getInt("seats"));
				lineInfo.setOriginalSeats(line.getInt("original_seats"));
				// Cost arrives as a double and is narrowed to float, so very precise values lose
				// digits.
				lineInfo.setCost((float) line.getDouble("cost"));
				if (!line.isNull("sexlimit"))
					lineInfo.setSexlimit(line.getString("sexlimit"));
				if (!line.isNull("description"))
					lineInfo.setDescription(line.getString("description"));
				lineInfo.setStatus(line.getString("status"));
				if (!line.isNull("recommend_type"))
					lineInfo.setRecommendType(line.getString("recommend_type"));
				lineInfo.setFrequency(line.getString("frequency"));
				if (!line.isNull("period"))
					lineInfo.setPeriod(line.getString("period"));
				if (!line.isNull("longitude"))
					lineInfo.setLongitude(line.getDouble("longitude"));
				if (!line.isNull("latitude"))
					lineInfo.setLatitude(line.getDouble("latitude"));
				if (!line.isNull("partic"))
					lineInfo.setPartic(line.getInt("partic"));
				if (!line.isNull("sex"))
					lineInfo.setSex(line.getString("sex"));

			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}

		return lineInfo;
	}

	private WaypointInfo[] getWaypoints(JSONArray waypoints) {
		WaypointInfo[] waypointInfos = null;

		try {
			// A null or empty waypoints array yields null rather than a zero-length array, so
			// callers must null-check the result.
			if (waypoints != null && waypoints.length() != 0) {
				int len = waypoints.length();
				waypointInfos = new WaypointInfo[len];
				WaypointInfo waypointInfo;
				JSONObject waypoint;
				for (int i = 0; i < len; i++) {
					// Each element is cast directly to JSONObject, so every entry of the array is
					// expected to be an object.
					waypoint = (JSONObject) waypoints.get(i);

					waypointInfo = new WaypointInfo();
					waypointInfo.setDescription(waypoint.getString("description"));
					waypointInfo.setLatitude(waypoint.getDouble("latitude"));
					waypointInfo.setLongitude(waypoint.getDouble("longitude"));
					// Distance and duration are optional per waypoint, and when absent the
					// WaypointInfo keeps whatever value it starts with.
					if (!waypoint.isNull("distance")) {
						waypointInfo.setDistance(waypoint.getInt("distance"));
					}
					if (!waypoint.isNull("duration")) {
						waypointInfo.setDuration(waypoint.getInt("duration"));
					}
					waypointInfos[i] = waypointInfo;
				}
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		return waypointInfos;
	}
}
