/*
 * Wraps android.util.Log, giving every debug and info message one fixed tag.
 */
package com.zaldefen.guess.framework.util;

import android.util.Log;

public class Logger {
	private final String mTag;

	public Logger(String tag) {
		mTag = tag;
	}

	public void d(String msg) {
		Log.d(mTag, msg);
	}

	public void i(String msg) {
		Log.i(mTag, msg);
	}
}
