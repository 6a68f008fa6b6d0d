/*
 * Application object that stores itself in a static field when created and loads a typeface from
 * assets into DINM for numbers. exit() closes every screen that AppManager lists.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

/**
 * 应用对象：数字字体与退出应用
 */
public class ApplicationClass extends Application {

	private static ApplicationClass instance;

	/**
	 * 数字使用的 DIN 字体
	 */
	public static Typeface DINM;

	public static ApplicationClass getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run.
		instance = this;
		DINM = Typeface.createFromAsset(getAssets(), "fonts/DIN-Medium.ttf");
	}

	public void addActivity(Activity activity) {
		AppManager.getAppManager().addActivity(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		AppManager.getAppManager().finishAllActivity();
	}
}
