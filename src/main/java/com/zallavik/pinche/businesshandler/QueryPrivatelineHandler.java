/*
 * Posts an empty body to "query_privateline" and returns the reply unchanged.
 */
package com.zallavik.pinche.businesshandler;

public class QueryPrivatelineHandler extends BaseBusinessHandler {
	public String queryPrivateline() {
		return handleHttpRequest("query_privateline", "", true, false);
	}
}
