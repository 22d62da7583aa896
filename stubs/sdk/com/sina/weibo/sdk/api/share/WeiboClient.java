/*
 * Part of the stand-in for the Sina Weibo SDK (not served by any registry); the SDK has no such
 * class. WeiboClient: an installed Weibo client at API level 10351. It takes every request and
 * keeps the last one for tests to read; being installed, it never
 * offers a download, so a download listener is never called. handleWeiboResponse hands a response
 * carried in the intent (int extra EXTRA_ERR_CODE, string extra EXTRA_ERR_MSG) to onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public class WeiboClient implements IWeiboShareAPI {
	public static final int SUPPORT_API = 10351;
	public static final String EXTRA_ERR_CODE = "weiboclient.errCode";
	public static final String EXTRA_ERR_MSG = "weiboclient.errMsg";

	private static volatile BaseRequest lastRequest;

	/** For tests: the last request the client received, or null. */
	public static BaseRequest getLastRequest() {
		return lastRequest;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return true;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	@Override
	public int getWeiboAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean registerApp() {
		return true;
	}

	@Override
	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
	}

	@Override
	public boolean checkEnvironment(boolean showDownloadDialog) {
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
		handler.onResponse(resp);
		return true;
	}

	@Override
	public boolean sendRequest(BaseRequest request) {
		lastRequest = request;
		return true;
	}
}
