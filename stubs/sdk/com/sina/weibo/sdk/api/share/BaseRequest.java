/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). BaseRequest: a request sent to the
 * Weibo client, named by its transaction.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
