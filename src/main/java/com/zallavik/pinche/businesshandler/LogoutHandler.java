/*
 * Posts an empty body to "logout" and returns the inherited handler's reply.
 */
package com.zallavik.pinche.businesshandler;

public class LogoutHandler extends BaseBusinessHandler {
	public String logout() {
		return handleHttpRequest("logout", "", true, false);
	}
}
