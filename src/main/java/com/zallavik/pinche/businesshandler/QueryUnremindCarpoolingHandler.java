/*
 * Posts an empty body to "query_unremind_carpooling" and returns the reply string.
 */
package com.zallavik.pinche.businesshandler;

public class QueryUnremindCarpoolingHandler extends BaseBusinessHandler {
	public String queryUnremindCarpooling() {
		return handleHttpRequest("query_unremind_carpooling", "", true, false);
	}
}
