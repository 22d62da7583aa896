/*
 * Stand-in for the WeChat open SDK (not served by any registry). WXAPIFactory: hands out the
 * stand-in client link, WXClient.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXClient();
	}
}
