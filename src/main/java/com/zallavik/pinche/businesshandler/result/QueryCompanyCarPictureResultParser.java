/*
 * Builds a list of company car pictures from a response array, turning each element into a
 * CarPictureInfo with getPictureFromJSONObject. Any other outcome sets the no_company_picture
 * message.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;
import com.zallavik.pinche.models.CarPictureInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyCarPictureResultParser extends BaseResultParser {
	private List<CarPictureInfo> pictureInfos;
	
	public List<CarPictureInfo> getPictureInfos() {
		return pictureInfos;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONArray ja = jsonObject.getJSONArray("result");
				int len = ja.length();
				pictureInfos = new ArrayList<CarPictureInfo>(len);
				for (int i = 0; i < len; i++) {
					pictureInfos.add(getPictureFromJSONObject((JSONObject) ja.get(i)));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		} else {
			msg = PincheApp.res.getString(R.string.no_company_picture);
		}
	}
	/**
	 * Requires the "picture" key, which is stored as the id, and copies url only when it is
	 * non-null. Returns null for a null argument.
	 */
	private CarPictureInfo getPictureFromJSONObject(JSONObject jo) {
		CarPictureInfo pictureInfo = null;
		if (jo != null) {
			pictureInfo = new CarPictureInfo();
			try {
				pictureInfo.setId(jo.getLong("picture"));
				if (!jo.isNull("url")) {
					pictureInfo.setUrl(jo.getString("url"));
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}	
		}
		
		return pictureInfo;
	}
}
