/*
 * Parses a logout response and clears the stored cookie through PincheTools.removeCookie, but only
 * when ret is 0.
 */
package com.zallavik.pinche.businesshandler.result;

import com.zallavik.pinche.util.PincheTools;

public class LogoutResultParser extends BaseResultParser {
	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
		if (ret == 0) {
			PincheTools.removeCookie();
		}
	}
}
