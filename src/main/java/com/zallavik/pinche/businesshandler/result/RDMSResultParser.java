/*
 * Delegates wholly to the base parse; nothing else is read or set.
 */
package com.zallavik.pinche.businesshandler.result;

public class RDMSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}
}
