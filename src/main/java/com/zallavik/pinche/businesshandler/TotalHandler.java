/*
 * Two count queries, each posting an empty body to its own endpoint and returning the reply
 * string.
 */
package com.zallavik.pinche.businesshandler;

public class TotalHandler extends BaseBusinessHandler {
	public String totalApplyCarpoolings() {
		return handleHttpRequest("total_apply_carpoolings", "", true, false);
	}
	
	public String totalActiveCarpoolings() {
		return handleHttpRequest("total_active_carpoolings", "", true, false);
	}
}
