/*
 * Posts an empty body to "carpooling_remind_query" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class QueryRCSHandler extends BaseBusinessHandler {
	public String queryCarpoolingRemind() {
		return handleHttpRequest("carpooling_remind_query", "", true, false);
	}
}
