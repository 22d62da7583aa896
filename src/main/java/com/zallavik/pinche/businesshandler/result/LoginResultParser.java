/*
 * Reads a login response. Positive ret codes 1, 2 and 3 map to the mobile_no_registed,
 * password_error and logined messages. A ret of 0 with a non-null result yields the user id from
 * its "user" field.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.PincheException;
import com.zallavik.pinche.R;

import org.json.JSONException;

public class LoginResultParser extends BaseResultParser {
	/**
	 * Remains 0 when login fails or the result is null, and is read as a long from result.user.
	 */
	private long userId = 0;

	public long getUserId() {
		return userId;
	}

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.mobile_no_registed);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.password_error);
				break;
			case 3:
				msg = PincheApp.res.getString(R.string.logined);
				break;
			}
		} else if (ret == 0 && !jsonObject.isNull("result")) {
			try {
				userId = jsonObject.getJSONObject("result").getLong("user");
			} catch (JSONException e) {
				throw new PincheException(e);
			}
		}
	}
}
