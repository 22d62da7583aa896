/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). IWeiboHandler.Response: receives
 * what IWeiboShareAPI.handleWeiboResponse finds in an intent from the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
