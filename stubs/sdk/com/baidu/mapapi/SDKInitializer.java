/*
 * Stand-in for the Baidu map SDK (not served by any registry). SDKInitializer: the app calls
 * initialize(Context) once from its Application. The stand-in has no key check, no network and no
 * native library, so there is nothing to set up and it never sends the error broadcasts; the
 * action constants carry the values the app's receivers listen for, so a test can send them.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_PERMISSION_CHECK_ERROR_ACTION = "permission check error";
	public static final String SDK_NETWORK_ERROR_ACTION = "network error";

	public static void initialize(Context context) {
	}
}
