/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). WeiboShareSDK: hands out the
 * stand-in client link, WeiboClient, for an app key.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboClient();
	}
}
