/*
 * Looks up a company by private line, sending {"privateline": id} to
 * "query_company_by_privateline" and returning the reply. Errors while building the JSON become
 * PincheException.
 */
package com.zallavik.pinche.businesshandler;

import com.zallavik.pinche.PincheException;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyHandler extends BaseBusinessHandler {
	public String queryCompanyByPrivateline(long privateline) {
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("privateline", privateline);
		} catch (JSONException e) {
			throw new PincheException(e);
		}
		
		return handleHttpRequest("query_company_by_privateline", jo.toString(), true, false);
	}
}
