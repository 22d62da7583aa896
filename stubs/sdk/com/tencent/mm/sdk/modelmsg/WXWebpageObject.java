/*
 * Stand-in for the WeChat open SDK (not served by any registry). WXWebpageObject: the link a
 * shared card opens.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
