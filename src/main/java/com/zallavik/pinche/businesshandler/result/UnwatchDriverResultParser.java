/*
 * Maps any positive ret to the same no-watch-driver message that the watched-driver query uses.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.PincheApp;
import com.zallavik.pinche.R;

public class UnwatchDriverResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if(ret > 0){
			msg = PincheApp.res.getString(R.string.no_watch_driver);
		}
	}
}
