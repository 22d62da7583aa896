/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). WeiboMultiMessage: the message form
 * of clients at API 10351 or later; the app fills only its media object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public BaseMediaObject mediaObject;
}
