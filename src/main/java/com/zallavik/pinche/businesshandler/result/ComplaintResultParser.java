/*
 * Turns complaint reply codes 1 to 4 into localized messages and sets the complaint_success
 * message when ret is 0, so callers can also show msg after success.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class ComplaintResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			switch (ret) {
			case 1:
				msg = PincheApp.res.getString(R.string.driver_no_exist);
				break;
			case 2:
				msg = PincheApp.res.getString(R.string.no_join_not_eval);
				break;
			case 3:
				msg = PincheApp.res.getString(R.string.join_line_is_active);
				break;
			case 4:
				msg = PincheApp.res.getString(R.string.quit_line);
				break;
			}
		} else if (ret == 0) {
			// Any message the server sent is replaced on success.
			msg = PincheApp.res.getString(R.string.complaint_success);
		}
	}

}
