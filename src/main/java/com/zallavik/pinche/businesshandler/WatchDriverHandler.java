/*
 * Posts the driver id under key driver as a watch_driver request, with the same body shape as the
 * unwatch request, and returns the base handler's response string.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注司机
 */
public class WatchDriverHandler extends BaseBusinessHandler {
	public String watchDriver(long driverId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("driver", driverId);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		return handleHttpRequest("watch_driver", jsonObject.toString(), true,
				false);
	}
}
