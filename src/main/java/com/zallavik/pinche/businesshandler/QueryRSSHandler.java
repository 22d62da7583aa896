/*
 * Posts an empty body to "realtime_service_query" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class QueryRSSHandler extends BaseBusinessHandler {
	public String queryRealtimeServiceSet() {
		return handleHttpRequest("realtime_service_query", "", true, false);
	}
}
