/*
 * Queries notifications by posting an empty body to "query_notify.servlet".
 */
package com.zallavik.pinche.businesshandler;

public class NotifyHandler extends BaseBusinessHandler {
	public String queryNotify() {
		return handleHttpRequest("query_notify.servlet", "", true, false);
	}
}
