/*
 * Uses the base parse unchanged, extracting no fields and setting no message.
 */
package com.zallavik.pinche.businesshandler.result;

public class RSSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}

}
