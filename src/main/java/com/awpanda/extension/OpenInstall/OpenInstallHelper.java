/*
 * Hands each intent that opens the game to OpenInstall with one shared adapter: the launch intent
 * in init, right after OpenInstall.init, and later ones from onNewIntent. The adapter only logs
 * the channel and data it is given.
 */
package com.awpanda.extension.OpenInstall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Reads the wake-up data that OpenInstall finds in the intents that start the game.
 */
public class OpenInstallHelper {

	private static final String TAG = "OpenInstallHelper";

	/**
	 * Shared by both entry points for the whole process.
	 */
	private static final AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
		@Override
		public void onWakeUp(AppData appData) {
			Log.d(TAG, "wake-up channel: " + appData.getChannel() + ", data: " + appData.getData());
		}
	};

	public static void init(Activity activity) {
		OpenInstall.init(activity);
		OpenInstall.getWakeUp(activity.getIntent(), wakeUpAdapter);
	}

	public static void onNewIntent(Intent intent) {
		OpenInstall.getWakeUp(intent, wakeUpAdapter);
	}
}
