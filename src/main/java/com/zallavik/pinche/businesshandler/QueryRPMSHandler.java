/*
 * Posts an empty body to "pessanger_msg_remind_query" and returns the reply.
 */
package com.zallavik.pinche.businesshandler;

public class QueryRPMSHandler extends BaseBusinessHandler {
	public String queryPessangerMsgRemind() {
		return handleHttpRequest("pessanger_msg_remind_query", "", true, false);
	}
}
