/*
 * Parses the user-edit reply: codes 1 to 3 get localized messages, and on success the result's
 * portrait value, when present, is stored for getPortrait.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoResultParser extends BaseResultParser {

	private String portrait;

	public String getPortrait() {
		return portrait;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.user_no_exit);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.birth_error);
				break;
			case 3:
				msg = PincheApp.res.getString(R.string.nickname_exist);
				break;
			}
		} else if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				JSONObject result = jsonObject.getJSONObject("result");
				if (!result.isNull("portrait"))
					portrait = result.getString("portrait");
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
	}

}
