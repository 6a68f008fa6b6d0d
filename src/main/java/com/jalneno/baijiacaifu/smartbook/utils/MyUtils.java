/*
 * getLocalVersion reads this app's versionCode from the package manager and returns 0 if the
 * package is not found. setLightStatusBar sets or clears the light-status-bar flag on the decor
 * view and keeps the other system UI flags. Below Android 6.0 it does nothing.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

public class MyUtils {

	/**
	 * 本地应用的版本号 versionCode
	 */
	public static int getLocalVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 状态栏图标：dark 为 true 时用深色图标（浅色背景）
	 */
	public static void setLightStatusBar(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (dark) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				// Clears only this bit, leaving every other flag as it was.
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}
}
