/*
 * onCreate stores this activity in a static field before starting GameSDK, and ToShowToast posts
 * through that field, so it needs an activity that has already been created. Every lifecycle
 * override runs the superclass step first and only then calls GameSDK.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvanix.sdk.GameSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: the engine runs in it, and each lifecycle step is handed on to
 * GameSDK.
 */
public class AppActivity extends Cocos2dxActivity {

	private static AppActivity instance;

	public static AppActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before GameSDK.init, so getInstance() already returns this activity during init; a
		// later activity replaces it, and onDestroy does not clear it.
		instance = this;
		GameSDK.init(this);
	}

	/**
	 * 渠道支付，订单数据已在GameSDK的静态字段中
	 */
	public static void SDKPay() {
		GameSDK.SDKPay();
	}

	public static void ToShowToast(final String text) {
		// Posted to the UI thread so that callers on other threads, such as the engine's, can show
		// toasts.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameSDK.SDKOnStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSDK.SDKOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSDK.SDKOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameSDK.SDKOnStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameSDK.SDKOnRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSDK.SDKOnDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// GameSDK gets the same Bundle after the superclass has written to it.
		GameSDK.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSDK.SDKOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSDK.SDKOnNewIntent(intent);
	}
}
