/*
 * Any positive code replaces msg with the picture_no_exit string, while success and negative codes
 * keep what the base parser produced.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class DeleteCarPictureResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret > 0)
			msg = PincheApp.res.getString(R.string.picture_no_exit);
	}
}
