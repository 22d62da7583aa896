/*
 * Stand-in for the WeChat open SDK (not served by any registry). BaseResp: the WeChat client's
 * answer to a request, with its result code.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
