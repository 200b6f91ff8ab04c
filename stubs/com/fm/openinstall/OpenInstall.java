package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Stand-in for the OpenInstall deep-link service: the wake-up data is read from the intent's own
 * link, its channel parameter and its whole query.
 */
public class OpenInstall {

	public static void init(Context context) {
		Log.d("OpenInstall", "init " + context.getPackageName());
	}

	public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
		Uri link = intent == null ? null : intent.getData();
		if (link != null) {
			adapter.onWakeUp(new AppData(link.getQueryParameter("channel"), link.getQuery()));
		}
	}
}
