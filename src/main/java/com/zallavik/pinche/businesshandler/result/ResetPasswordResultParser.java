/*
 * Sets the reset-code message for every positive ret; ret 0 and negative values keep the msg from
 * the base parse.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class ResetPasswordResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret > 0){
			msg = PincheApp.res.getString(R.string.coded_reset_prompt);
		}
	}
}
