package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * Stand-in for the game center's SDK (sign-in, billing and exit services are not rebuilt). Sign-in
 * asks for an account name in a dialog, billing always answers unpaid, exit asks in a dialog.
 */
public class MiCommplatform {

	private static final String TAG = "MiCommplatform";
	private static final int CANCELLED = -1;
	private static final int EXIT = 10001;
	private static final MiCommplatform instance = new MiCommplatform();
	private Activity mainActivity;

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void onMainActivityCreate(Activity activity) {
		mainActivity = activity;
		Log.d(TAG, "onMainActivityCreate " + activity);
	}

	public void onMainActivityDestory() {
		Log.d(TAG, "onMainActivityDestory " + mainActivity);
		mainActivity = null;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		final EditText name = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Account name").setView(name)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uid = name.getText().toString();
						// Uid and nickname are both the typed name and the session is a random
						// UUID in this stub, unlike the real SDK, whose account comes from its
						// service.
						listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString(), uid));
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.finishLoginProcess(CANCELLED, null);
					}
				}).show();
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		Log.d(TAG, "miUniPay " + buyInfo + ": unpaid");
		// Reports -1 at once without any payment screen, unlike the real SDK, which runs a payment
		// first.
		listener.finishPayProcess(CANCELLED);
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		new AlertDialog.Builder(activity).setTitle("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onExit(EXIT);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onExit(CANCELLED);
					}
				}).show();
	}
}
