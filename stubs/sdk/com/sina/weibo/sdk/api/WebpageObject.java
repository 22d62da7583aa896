/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). WebpageObject: a web page to
 * share, with the default text of the post.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
