/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). IWeiboDownloadListener: told when
 * the user declines to download a missing Weibo client.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
