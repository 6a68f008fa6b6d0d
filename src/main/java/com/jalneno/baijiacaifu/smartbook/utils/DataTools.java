/*
 * Logs a long message in pieces of up to 3000 characters: 7000 characters give pieces of 3000,
 * 3000 and 1000, and an empty message logs nothing.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.util.Log;

public class DataTools {

	/**
	 * 分段打印长日志
	 */
	public static void showLog(String tag, String msg) {
		for (int start = 0; start < msg.length(); start += 3000) {
			Log.v(tag, msg.substring(start, Math.min(msg.length(), start + 3000)));
		}
	}
}
