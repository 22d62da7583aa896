/*
 * Adds nothing beyond the base parse; no payload or message is extracted.
 */
package com.zallavik.pinche.businesshandler.result;

public class ReportAppErrorResultParser extends BaseResultParser {

	@Override
	public void parseHandleResult(String jsonData) {
		super.parseHandleResult(jsonData);
	}

}
