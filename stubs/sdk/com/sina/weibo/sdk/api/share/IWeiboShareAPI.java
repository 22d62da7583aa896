/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). IWeiboShareAPI: the app's link to
 * the Weibo client; WeiboClient is the stand-in's side of it.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean registerApp();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean sendRequest(BaseRequest request);
}
