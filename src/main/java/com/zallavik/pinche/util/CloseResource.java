package com.zallavik.pinche.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams in finally blocks: a null stream is skipped and a failing close is only logged.
 */
public class CloseResource {

	public static void closeIO(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
