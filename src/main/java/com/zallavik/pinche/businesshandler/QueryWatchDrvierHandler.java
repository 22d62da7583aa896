/*
 * Posts an empty body to "query_watch_driver" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class QueryWatchDrvierHandler extends BaseBusinessHandler {
	public String queryWatchDriver() {
		return handleHttpRequest("query_watch_driver", "", true, false);
	}
}
