/*
 * Returns the display height in pixels from the resources' display metrics.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.content.Context;

public class ScreenUtil {

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
