/*
 * Stand-in for the WeChat open SDK (not served by any registry). BaseReq: a request sent to the
 * WeChat client, named by its transaction, with a type number.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
