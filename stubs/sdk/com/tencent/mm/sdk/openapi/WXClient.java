/*
 * Part of the stand-in for the WeChat open SDK (not served by any registry); the SDK has no such
 * class. WXClient: an installed WeChat client that supports the API. It takes every request and
 * keeps the last one for tests to read. handleIntent hands a response
 * carried in the intent (int extra EXTRA_ERR_CODE) to the handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXClient implements IWXAPI {
	public static final String EXTRA_ERR_CODE = "wxclient.errCode";

	private static volatile BaseReq lastReq;

	/** For tests: the last request the client received, or null. */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public void unregisterApp() {
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}
}
