/*
 * Keeps one process-wide list of open activities in the order they were added. finishActivity
 * removes and finishes one activity. finishAllActivity finishes every listed activity and then
 * empties the list. The singleton is created lazily on first use.
 */
package com.jalneno.baijiacaifu.smartbook.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈
 */
public class AppManager {

	private static AppManager instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Loops over a copy, so removals made while finishing cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
