/*
 * Relies entirely on the base parse and adds no result fields or messages.
 */
package com.zallavik.pinche.businesshandler.result;

public class RCSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}
	
}
