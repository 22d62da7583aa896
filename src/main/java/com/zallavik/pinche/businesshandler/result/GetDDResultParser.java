/*
 * Reads the result array into DDInfo objects, one per element, each holding index, distance and
 * duration. Any reply that is not a success with a result gets the no_distance_duration message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.DDInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDDResultParser extends BaseResultParser {

	private DDInfo[] ddInfos;

	public DDInfo[] getDdInfos() {
		return ddInfos;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONArray result = jsonObject.getJSONArray("result");
				int len = result.length();
				// An empty result array gives a zero-length array, not null.
				ddInfos = new DDInfo[len];
				for (int i = 0; i < len; i++) {
					ddInfos[i] = getDDInfoFromJSONObject((JSONObject) result
							.get(i));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else {
			msg = PincheApp.res.getString(R.string.no_distance_duration);
		}
	}

	private DDInfo getDDInfoFromJSONObject(JSONObject jsonObj) {
		DDInfo ddInfo = null;
		if (jsonObj != null) {
			ddInfo = new DDInfo();
			try {
				ddInfo.setIndex(jsonObj.getInt("index"));
				ddInfo.setDistance(jsonObj.getInt("distance"));
				ddInfo.setDuration(jsonObj.getInt("duration"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		return ddInfo;
	}
}
