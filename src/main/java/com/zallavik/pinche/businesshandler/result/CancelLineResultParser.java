/*
 * Maps server codes 1 and 2 for cancelling a line to localized messages, while other positive
 * codes keep whatever msg the base parser set.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class CancelLineResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.line_no_exist);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.line_cancel_expire);
				break;
			}
		}
	}
}
