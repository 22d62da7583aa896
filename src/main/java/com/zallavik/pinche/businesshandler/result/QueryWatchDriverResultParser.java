/*
 * Parses a list of watched drivers into WatchDriverInfo objects, one per result element, in order.
 * ret 0 with a result array fills driverInfos, and a positive ret sets msg. JSON errors become
 * PincheException.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.WatchDriverInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryWatchDriverResultParser extends BaseResultParser {

	/**
	 * Null until a successful parse.
	 */
	private List<WatchDriverInfo> driverInfos;

	public List<WatchDriverInfo> getDriverInfos() {
		return driverInfos;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		try {
			if (ret == 0 && !jsonObject.isNull("result")) {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				driverInfos = new ArrayList<WatchDriverInfo>(len);
				for (int i = 0; i < len; i++) {
					// The cast requires object elements; anything else throws ClassCastException,
					// which the JSONException handler does not catch.
					driverInfos.add(getInfoFromJSONObject((JSONObject) ja.get(i)));
				}
			} else if (ret > 0) {
				msg = PincheApp.res.getString(R.string.no_watch_driver);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}

	private WatchDriverInfo getInfoFromJSONObject(JSONObject jo) {
		WatchDriverInfo info = null;
		if (jo != null) {
			info = new WatchDriverInfo();
			try {
				// driver, nickname, grade and has_active_lines are required; portrait and sex are
				// optional. grade is narrowed from double to float.
				info.setDriverId(jo.getLong("driver"));
				info.setNickname(jo.getString("nickname"));
				if (!jo.isNull("portrait")) {
					info.setPortrait(jo.getString("portrait"));
				}
				info.setGrade((float)jo.getDouble("grade"));
				info.setHasActiveLines(jo.getBoolean("has_active_lines"));
				if (!jo.isNull("sex")) {
					info.setSex(jo.getString("sex"));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		return info;
	}

}
