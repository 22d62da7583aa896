/*
 * Builds a filtered, paged query for "query_homework_lines". Special, order_by, offset and limit
 * are always sent, while frequency, line_type and sex are sent only when they hold non-blank text.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryHomeworkLinesHandler extends BaseBusinessHandler {
	public String queryHomeworkLines(String special, String frequency, String lineType, String sex, int orderBy, int offset, int limit) {
		JSONObject jo = new JSONObject();

        try {
			jo.put("special", special);
			// Whitespace-only strings count as absent, so a sex of " " leaves the key out instead
			// of sending blanks to the server.
			if (frequency != null && frequency.trim().length() > 0) {
				jo.put("frequency", frequency);
			}
			if (lineType != null && lineType.trim().length() > 0) {
				jo.put("line_type", lineType);
			}
			if (sex != null && sex.trim().length() > 0) {
				jo.put("sex", sex);
			}
			jo.put("order_by", orderBy);
			jo.put("special", special);
			jo.put("offset", offset);
			jo.put("limit", limit);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_homework_lines", jo.toString(), true, false);
	}
}
