/*
 * Parses a registration reply. Positive ret codes 1 to 4 map to specific messages, and ret 0 with
 * a result yields the new user id and an optional portrait path.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsiterResultParser extends BaseResultParser {

	/**
	 * Stays 0 unless a successful result supplied a user id.
	 */
	private long userId = 0;
	
	private String portrait;
	public long getUserId() {
		return userId;
	}
	public String getPortrait() {
		return portrait;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			// Codes above 4 match no case and leave msg as the base parse set it.
			switch (ret) {
			case 1:// code invalid
				msg = PincheApp.res.getString(R.string.coded_regist_prompt);
				break;
			case 2:// mobile invalid
				msg = PincheApp.res.getString(R.string.mobile_registed);
				break;
			case 3://birth invalid
				msg = PincheApp.res.getString(R.string.birth_error);
				break;
			case 4:// nickname invalid
				msg = PincheApp.res.getString(R.string.nickname_exist);
				break;
			}
		} else if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				// This local shadows the inherited jsonObject; the this prefix selects the whole
				// response.
				JSONObject jsonObject = this.jsonObject.getJSONObject("result");
				userId = jsonObject.getLong("user");
				if(!jsonObject.isNull("portrait")){
					portrait = jsonObject.getString("portrait");
				}
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
	}

}
