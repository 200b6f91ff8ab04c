/*
 * Holds the last activity passed to setMainActivity in a static field.
 */
package com.awpanda.utils;

import android.app.Activity;

public class ActivityUtils {

	private static Activity mainActivity;

	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
	}
}
