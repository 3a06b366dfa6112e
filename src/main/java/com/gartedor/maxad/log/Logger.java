/*
 * Debug-gated wrapper around android.util.Log: init sets a static flag, and every method prints
 * nothing while it is false. e, d and i prefix messages with a fixed marker, while w and v do not.
 * d, i and v all log at info level, and error and debug delegate to e and d.
 */
package com.gartedor.maxad.log;

import android.util.Log;

/**
 * 日志打印工具
 */

public class Logger {
	
	private static boolean debugMode = false;
	
	
	public static void init(boolean debug){
		Logger.debugMode = debug;
	}
	
	public static boolean isDebug() {
		return debugMode;
	}
	
	public static void e(String tag, String msg) {
		if (isDebug()) {
			Log.e(tag, "mira----" + msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (isDebug()) {
			Log.i(tag, "mira----" + msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (isDebug()) {
			Log.w(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (isDebug()) {
			Log.i(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) { e(tag, msg); }

	public static void debug(String tag, String msg) { d(tag, msg); }

	public static void i(String tag, String msg) {
		if (isDebug()) {
			Log.i(tag, "mira----" + msg);
		}
	}
}
