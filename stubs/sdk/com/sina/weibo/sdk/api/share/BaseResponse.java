/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). BaseResponse: the Weibo client's
 * answer to a request (0 done, 1 cancelled, 2 failed) with its error text.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
