/*
 * Stand-in for the Sina Weibo SDK (not served by any registry). Utility.generateGUID: a fresh
 * unique id for each shared object.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
