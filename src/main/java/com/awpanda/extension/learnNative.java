/*
 * Holds the last activity passed to init in a static field.
 */
package com.awpanda.extension;

import android.app.Activity;

public class learnNative {

	private static Activity activity;

	public static void init(Activity activity) {
		learnNative.activity = activity;
	}
}
