/*
 * Stand-in for the WeChat open SDK (not served by any registry). WXMediaMessage: a card to share,
 * holding a media object (here a web page), title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
