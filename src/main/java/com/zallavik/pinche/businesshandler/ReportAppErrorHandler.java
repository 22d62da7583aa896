/*
 * Sends a stack trace to "report_app_error" after replacing each newline-tab pair with "^", so
 * "E", newline, tab, "at A" becomes "E^at A". The trace must be non-null.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAppErrorHandler extends BaseBusinessHandler {
	public String reportAppError(String trace) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("trace", trace.replaceAll("\n\t", "^"));
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("report_app_error", jo.toString(), true, false);
	}
}
