package org.cocos2dx.lib;

import android.util.Log;

import com.belvanix.sdk.GameSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native half (a Robolectric shadow, named in robolectric.properties):
 * it gives GameSDK's native methods their bodies, each logging what reached the engine.
 */
@Implements(GameSDK.class)
public class ShadowGameSDK {

	private static final String TAG = "engine";

	@Implementation
	protected static void rechargeCallBack(String str) {
		Log.i(TAG, "rechargeCallBack " + str);
	}

	@Implementation
	protected static void SDKAtuoLogin(int bAtuoLogin) {
		Log.i(TAG, "SDKAtuoLogin " + bAtuoLogin);
	}

	@Implementation
	protected static void SDKLoginSuccess(String sChannelID, String sUserID, String sToken, String sOpenID,
			String sOpenKey) {
		Log.i(TAG, "SDKLoginSuccess " + sChannelID + "," + sUserID + "," + sToken + "," + sOpenID + "," + sOpenKey);
	}

	@Implementation
	protected static void SDKLogoutSuccess() {
		Log.i(TAG, "SDKLogoutSuccess");
	}

	@Implementation
	protected static void SMSPayBack(String sOrderNo, int bPayResult) {
		Log.i(TAG, "SMSPayBack " + sOrderNo + "," + bPayResult);
	}
}
