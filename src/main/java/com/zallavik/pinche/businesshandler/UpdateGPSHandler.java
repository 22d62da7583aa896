/*
 * Sends the given coordinates as an update_gps request, with an optional text description, and
 * returns the base handler's response string.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGPSHandler extends BaseBusinessHandler {
	public String updateGPS(double longitude, double latitude, String description) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			// A null, empty or whitespace-only description is left out of the body entirely, while
			// a non-blank one is sent untrimmed.
			if (description != null && description.trim().length() > 0) {
				jsonObject.put("description", description);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		return handleHttpRequest("update_gps", jsonObject.toString(), true, false);
	}

}
