package com.jalneno.baijiacaifu.smartbook.utils;

import android.content.Context;

public class ScreenUtil {

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}
