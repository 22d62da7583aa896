/*
 * Does only the base parse; no payload or message is added here.
 */
package com.zallavik.pinche.businesshandler.result;

public class RPMSResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}

}
