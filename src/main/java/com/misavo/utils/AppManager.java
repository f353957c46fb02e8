/*
 * Holds one app-wide list of open activities; addActivity fills it and the kill methods empty it.
 * The single instance is created when the class loads.
 */
package com.misavo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * @description 记录打开的界面，可一次关闭全部或某一类
 * 
 */
public class AppManager {

	private static AppManager instance = new AppManager();
	private List<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void killActivity(Class<?> cls) {
		// Removing through the iterator avoids a ConcurrentModificationException. The equals test
		// on the class matches that exact class only, not its subclasses.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}

	public void killAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
