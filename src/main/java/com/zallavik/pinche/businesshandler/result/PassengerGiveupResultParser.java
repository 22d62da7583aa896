/*
 * Parses a passenger give-up response and sets msg to the giveup_error text whenever ret is
 * positive.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class PassengerGiveupResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0)
			msg = PincheApp.res.getString(R.string.giveup_error);
	}
}
