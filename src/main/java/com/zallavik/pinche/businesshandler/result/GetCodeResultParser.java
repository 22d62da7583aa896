/*
 * Maps reply codes 1 to 5 for a code request to localized strings from send_message_frequent
 * through mobile_error, while codes above 5 keep the base msg.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class GetCodeResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.send_message_frequent);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.send_message_failure);
				break;
			case 3:
				msg = PincheApp.res.getString(R.string.mobile_no_registed);
				break;
			case 4:
				msg = PincheApp.res.getString(R.string.mobile_registed);
				break;
			case 5:
				msg = PincheApp.res.getString(R.string.mobile_error);
				break;
			}
		}
	}

}
