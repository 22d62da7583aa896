/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). WeiboMessage: a single-object
 * message, for clients older than API 10351.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
