/*
 * Wraps the user's feedback text as a one-key JSON body under description and sends it as the
 * suggestion request, returning the reply string from handleHttpRequest.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

// 意见反馈
public class SuggestionHandler extends BaseBusinessHandler {

	// 意见反馈
	public String suggestion(String description) {
		JSONObject jo = new JSONObject();

		try {
			jo.put("description", description);
		} catch (JSONException e) {
			throw new PincheException(e);
		}

		return handleHttpRequest("suggestion", jo.toString(), true, false);
	}
}
