/*
 * Parses the reply to adding a car picture: codes 1 and 2 get localized error messages, and on
 * success the new picture id and URL are kept for the getters.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarPictureResultParser extends BaseResultParser {

	private long pictureId;
	private String url;

	public long getPictureId() {
		return pictureId;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.car_no_exit);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.picture_too_many);
				break;
			}
		}
		// Testing ret first keeps jsonObject from being read for empty input, where the base
		// parser never builds it; a missing result leaves both fields untouched.
		if (ret == 0 && !jsonObject.isNull("result"))
			try {
				JSONObject result = jsonObject.getJSONObject("result");
				pictureId = result.getInt("picture");
				url = result.getString("url");
			} catch (JSONException e) {
				throw new PincheException(e);
			}
	}
}
