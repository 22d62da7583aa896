/*
 * After the base parse, any positive return code is reported with the car_no_exit string,
 * replacing any server-supplied text.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class CarVerifyResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			msg = PincheApp.res.getString(R.string.car_no_exit);
		}
	}

}
