/*
 * Turns a per-grade count response into GradePeoplesInfo items, one per result element, each
 * holding a grade and a peoples count. A positive ret sets the no_peoples_total message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.GradePeoplesInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGradePeoplesResultParser extends BaseResultParser {
	/**
	 * Null on a fresh parser unless ret is 0 and result is non-null. An empty array yields an
	 * empty list.
	 */
	private List<GradePeoplesInfo> gradePeoplesInfos;

	public List<GradePeoplesInfo> getGradePeoplesInfos() {
		return gradePeoplesInfos;
	}



	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		try {
			if (ret == 0 && !jsonObject.isNull("result")) {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				gradePeoplesInfos = new ArrayList<GradePeoplesInfo>(len);
				for (int i = 0; i < len; i++) {
					gradePeoplesInfos.add(getGradePeoplesInfo((JSONObject) ja.get(i)));
				}
			} else if (ret > 0) {
				msg = PincheApp.res.getString(R.string.no_peoples_total);
			}
		} catch (JSONException e) {
			throw new PincheException(e);
		}
	}
	
	/**
	 * Both grade and peoples are required, and a missing one throws PincheException wrapping the
	 * JSONException. grade is read as an int and narrowed to short. Returns null for a null
	 * argument.
	 */
	private GradePeoplesInfo getGradePeoplesInfo(JSONObject jo) {
		GradePeoplesInfo gradePeoplesInfo = null;
		if (jo != null) {
			gradePeoplesInfo = new GradePeoplesInfo();
			try {
				gradePeoplesInfo.setGrade((short) jo.getInt("grade"));
				gradePeoplesInfo.setPeoples(jo.getInt("peoples"));
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
		
		return gradePeoplesInfo;
	}
}
