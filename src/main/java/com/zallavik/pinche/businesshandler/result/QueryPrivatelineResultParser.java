/*
 * Parses a response listing private lines into PrivatelineInfo objects, each built from the
 * privateline id, picture and name keys of one result element. Unlike the other list parsers here,
 * any outcome except ret 0 with a result sets msg, including negative ret values.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.PrivatelineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPrivatelineResultParser extends BaseResultParser {

	/**
	 * Null until a successful parse; an empty array yields an empty list.
	 */
	private List<PrivatelineInfo> privatelines;

	public List<PrivatelineInfo> getPrivatelines() {
		return privatelines;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);

		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				privatelines = new ArrayList<PrivatelineInfo>(len);
				for (int i = 0; i < len; i++) {
					privatelines.add(getPrivatelineFromJSONObject((JSONObject) ja
							.get(i)));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else {
			// Reached for any ret other than 0, and also for ret 0 with a null or missing result.
			msg = PincheApp.res.getString(R.string.no_privateline);
		}
	}

	private PrivatelineInfo getPrivatelineFromJSONObject(JSONObject jo) {
		PrivatelineInfo info = null;
		if (jo != null) {
			info = new PrivatelineInfo();
			try {
				info.setId(jo.getLong("privateline"));
				info.setPicture(jo.getString("picture"));
				info.setName(jo.getString("name"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		return info;
	}
}
