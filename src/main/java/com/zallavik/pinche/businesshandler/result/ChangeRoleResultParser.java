/*
 * Replaces msg with the role_exist string for any positive code, leaving success and negative
 * codes as the base parser set them.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class ChangeRoleResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			msg = PincheApp.res.getString(R.string.role_exist);
		}
	}

}
