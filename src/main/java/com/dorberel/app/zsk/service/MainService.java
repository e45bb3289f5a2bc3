/*
 * Collects activities in one static list that lives as long as the process; the shown code only
 * ever adds to it.
 */
package com.dorberel.app.zsk.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存打开的界面
 */
public class MainService {

	private static List<Activity> allActivity = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		allActivity.add(activity);
	}
}
