/*
 * Adds only an error message: any positive ret maps to the no-join string, while ret 0 keeps what
 * the base parse produced.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class QuitLineResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0) {
			msg = PincheApp.res.getString(R.string.no_join);
		}
	}

}
