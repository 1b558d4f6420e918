/*
 * Holds activities in one process-wide static map keyed by name; adding under a name already in
 * use replaces the earlier activity.
 */
package com.fenvivex.zdcar.base;

import android.app.Activity;

import java.util.HashMap;

/**
 * Keeps the activities that registered under a name.
 */
public class ManageActivity {
	private static HashMap<String, Activity> mActivities = new HashMap<String, Activity>();

	public static void addActiviy(String name, Activity activity) {
		mActivities.put(name, activity);
	}
}
