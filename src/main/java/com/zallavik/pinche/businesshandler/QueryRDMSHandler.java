/*
 * Posts an empty body to "driver_msg_remind_query" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class QueryRDMSHandler extends BaseBusinessHandler {
	public String queryDriverMsgRemind() {
		return handleHttpRequest("driver_msg_remind_query", "", true, false);
	}
}
