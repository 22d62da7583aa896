/*
 * Turns a response listing nearby users into NearInfo objects. After the base parse, a ret of 0
 * with a non-null result array fills nearInfos with one entry per element. A positive ret sets msg
 * to the no-near-info string instead. JSON errors surface as PincheException.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.NearInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryNearResultParser extends BaseResultParser {
	/**
	 * Stays null unless the success branch ran; an empty result array gives an empty list.
	 */
	private List<NearInfo> nearInfos;

	public List<NearInfo> getNearInfos() {
		return nearInfos;
	}

	public void setNearInfos(List<NearInfo> nearInfos) {
		this.nearInfos = nearInfos;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		try {
			// A negative ret, or ret 0 with a null or absent result, leaves both nearInfos and msg
			// untouched.
			if (ret == 0 && !jsonObject.isNull("result")) {
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				int len = jsonArray.length();
				nearInfos = new ArrayList<NearInfo>(len);
				for (int i = 0; i < len; i++) {
					// Each element is cast to JSONObject, so a non-object element throws
					// ClassCastException rather than JSONException.
					nearInfos.add(getNearInfoFromJSONObject((JSONObject) jsonArray
							.get(i)));
				}
			} else if (ret > 0) {
				msg = PincheApp.res.getString(R.string.no_near_info);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}

	private NearInfo getNearInfoFromJSONObject(JSONObject jo) {
		NearInfo near = null;
		if (jo != null) {
			near = new NearInfo();
			try {
				// user, coordinates, description, mobile and nickname are required and throw if
				// absent; portrait and grade are optional.
				near.setUserId(jo.getLong("user"));
				near.setLongitude(jo.getDouble("longitude"));
				near.setLatitude(jo.getDouble("latitude"));
				near.setDescription(jo.getString("description"));
				near.setMobile(jo.getString("mobile"));
				near.setNickname(jo.getString("nickname"));
				if (!jo.isNull("portrait")) {
					near.setPortrait(jo.getString("portrait"));
				}
				if (!jo.isNull("grade")) {
					near.setGrade((float)jo.getDouble("grade"));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		return near;
	}
}
