/*
 * Connects the Cocos2d-x Lua activity to payment, login and exit services. init stores the
 * activity in a static field that showToast, the recharge methods and the exit callback read
 * later, so init must run first. rechargeSDK and recharge parse a JSON order into shared static
 * fields. rechargeSDK then hands off to AppActivity.SDKPay, while recharge picks Alipay or WeChat
 * by payType. SDKPay reads the same fields to build a MiBuyInfo. Login results go back to the game
 * through native methods, and most lifecycle hooks only log.
 */
package com.belvanix.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.awkd.awddz.mi.R;
import com.awpanda.extension.OpenInstall.OpenInstallHelper;
import com.awpanda.extension.learnNative;
import com.awpanda.utils.ActivityUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.pay.wechat.WeixinRecharge;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK {

	/**
	 * Set by init and read by showToast, the recharge toasts and the exit callback, so each of
	 * these needs init to have run.
	 */
	public static AppActivity appActivity;
	/**
	 * In recharge, 1 routes to Alipay and 2 to WeChat, and any other value shows a toast.
	 * rechargeSDK only stores it.
	 */
	public static int payType;
	/**
	 * The order fields here are written by rechargeSDK and recharge and read by SDKPay. Because
	 * they are static, a value carries over to the next order unless that method resets it.
	 */
	public static String goodsName;
	public static String orderNumber;
	public static String price;
	public static String RId;
	public static String callbackUrl;
	public static String customID;
	public static boolean bIsAtuoLogin;
	/**
	 * Gates showToast: while false, messages are only logged.
	 */
	public static boolean bShwoToast;
	static WeixinRecharge wxPay;
	private static final String TAG = "sdk";

	/**
	 * 初始化sdk
	 */
	public static void init(AppActivity appActivity) {
		// Stored before the helpers start because later static methods, such as showToast, read
		// this field instead of taking the activity as an argument.
		GameSDK.appActivity = appActivity;

		AlipayRecharge.init(GameSDK.appActivity);
		OpenInstallHelper.init(appActivity);
		ActivityUtils.setMainActivity(appActivity);
		learnNative.init(GameSDK.appActivity);
		WeixinRecharge.init(appActivity, R.drawable.icon);
		// Paired with onMainActivityDestory in SDKOnDestroy.
		MiCommplatform.getInstance().onMainActivityCreate(GameSDK.appActivity);

	}

	public static void SDKInit() {
	}

	public static void SDKSwitch() {
	}

	/**
	 * 充值主调方法
	 *
	 * @param paramjson
	 * @throws JSONException
	 */
	public static void rechargeSDK(String paramjson) throws JSONException {

		JSONObject jb = null;
		try {
			// jb is assigned before getJSONArray runs, so a missing or non-array "map" key is only
			// printed and parsing goes on with jb.
			jb = new JSONObject(paramjson);
			jb.getJSONArray("map");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("GameSDK", "解析paramjson recharge : " + paramjson);
		// Both goodsName and payType must be present. Otherwise only a toast is shown and no
		// static field changes.
		if (jb.has("goodsName") && jb.has("payType")) {
			// getString throws JSONException when orderNumber is absent, so the key is required
			// even though the guard above does not test it.
			orderNumber = jb.getString("orderNumber");
			if (jb.has("goodsName")) {
				GameSDK.goodsName = jb.getString("goodsName");
			}
			if (jb.has("price")) {
				GameSDK.price = jb.getString("price");
			} else {
				// An order without a price is not charged an earlier order's price: SDKPay throws.
				GameSDK.price = null;
			}
			if (jb.has("RId")) {
				GameSDK.RId = jb.getString("RId");
			}
			if (jb.has("customID")) {
				GameSDK.customID = jb.getString("customID");
			}
			if (jb.has("callbackUrl")) {
				GameSDK.callbackUrl = jb.getString("callbackUrl");
			} else {
				// callbackUrl is reset when absent. goodsName, RId and customID keep the values
				// from an earlier call instead.
				GameSDK.callbackUrl = "";
			}
			// If payType cannot be read as an int, getInt throws and payment is never started.
			GameSDK.payType = jb.getInt("payType");
			Log.d("GameSDK", "payType: " + payType);
			// The payment step is left to AppActivity.SDKPay, which can read the static fields set
			// just above.
			AppActivity.SDKPay();
		} else {
			Toast.makeText(GameSDK.appActivity, "no find key, goodsname or paytype!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 充值主调方法
	 *
	 * @param paramjson
	 * @throws JSONException
	 */
	public static void recharge(String paramjson) throws JSONException, IOException {

		JSONObject jb = null;
		try {
			jb = new JSONObject(paramjson);
			jb.getJSONArray("map");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("GameSDK", "解析paramjson recharge : " + paramjson);
		if (jb.has("goodsName") && jb.has("payType")) {
			// The order number is read only to require the key: getString throws when it is
			// absent, and the value is discarded.
			jb.getString("orderNumber");
			if (jb.has("goodsName")) {
				GameSDK.goodsName = jb.getString("goodsName");
			}
			// Unlike rechargeSDK, a missing price here leaves the previous order's price in place.
			if (jb.has("price")) {
				GameSDK.price = jb.getString("price");
			}
			if (jb.has("RId")) {
				GameSDK.RId = jb.getString("RId");
			}
			if (jb.has("callbackUrl")) {
				GameSDK.callbackUrl = jb.getString("callbackUrl");
			} else {
				GameSDK.callbackUrl = "";
			}
			GameSDK.payType = jb.getInt("payType");
			Log.d("GameSDK", "payType: " + payType);

			switch (payType) {
				case 1:
					// When alipayInfo is absent, the literal string "null" is passed on.
					AlipayRecharge.recharge(jb.optString("alipayInfo", "null"));
					break;
				case 2:
					Log.d("GameSDK", "微信支付");
					// pay_num defaults to 0. Only the value 2 starts a WeChat payment, so any
					// other value, or none, ends this case without paying.
					int pay_num = 0;
					if(jb.has("pay_num")){
						pay_num = jb.getInt("pay_num");
					}

					if(pay_num != 0){
						switch(pay_num){
							case 2://微信支付
								WeixinRecharge.wechatPay(jb.optString("appid", ""), jb.optString("partnerid", ""), jb.optString("prepayid", "")
										, jb.optString("package", ""), jb.optString("noncestr", ""), jb.optString("timestamp", ""), jb.optString("sign", ""));
								break;
						}
					}

					break;
				default:
					// Any payType other than 1 or 2 only shows a toast.
					AppActivity.ToShowToast("程序猿GG很忙，还没做~");
					break;
			}
		} else {
			Toast.makeText(GameSDK.appActivity, "no find key, goodsname or paytype!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The native methods have their bodies in the game's loaded native library. Results reach the
	 * game through these calls.
	 */
	public static native void rechargeCallBack(String str);

	public static native void SDKAtuoLogin(int bAtuoLogin);

	/**
	 * 登录成功回调
	 */
	public static native void SDKLoginSuccess(String sChannelID, String sUserID, String sToken, String sOpenID,
			String sOpenKey);

	/**
	 * 注销回调
	 */
	public static native void SDKLogoutSuccess();

	/**
	 * 短信支付返回
	 */
	public static native void SMSPayBack(String sOrderNo, int bPayResult);

	/**
	 * 登录
	 */
	public static void SDKLogin(String orderid) {
		showToast("sdk登录开始===");

		// The login call is queued onto the Cocos2d-x GL thread, so this method returns before
		// login begins.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.i("YZH", " =======SDKLogin======= ");
				// 登录
				MiCommplatform.getInstance().miLogin(AppActivity.getInstance(), new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
						Log.i("YZH", " =======SDKLogin======= code: " + code);
						// A non-zero code only shows a toast, and SDKLoginSuccess is not called.
						if (code != 0) {
							// 登录失败
							GameSDK.showToast("支付失败");
						} else {
							// 登录成功
							String SessionId = accountInfo.getSessionId();
							String name = accountInfo.getNikename();
							String OpenID = accountInfo.getUid();
							Log.i("YZH", " =======SDKLogin===2==== end: ");
							Log.i("YZH", " ============ openID: " + OpenID + ", sessionID = " + SessionId + ", name:" + name);
							// Only the uid and session id reach the game, as user id and token.
							// The channel id, open id and open key are sent empty.
							SDKLoginSuccess("", OpenID, SessionId, "", "");
							Log.i("YZH", " =======SDKLogin======= end: ");
						}
					}
				});
			}
		});
	}

	/**
	 * 注销
	 */
	public static void SDKLogout() {

		Log.d(TAG, "sdk登出开始");

	}

	/**
	 * 退出
	 */
	public static void SDKExit() {
		Log.d(TAG, "sdk退出开始");
		// For any code other than 10001, the callback does nothing and the app keeps running.
		MiCommplatform.getInstance().miAppExit(AppActivity.getInstance(), new OnExitListner() {
			@Override
			public void onExit(int code) {
				// 10001：确认退出
				if (code == 10001) {
					// The activity is finished before System.exit ends the process.
					appActivity.finish();
					System.exit(0);
					android.os.Process.killProcess(0);
				}
			}
		});
	}

	public static boolean isHfbPaying() {
		return false;
	}

	/**
	 * 支付
	 */
	public static void SDKPay() {

		showToast("sdk渠道支付开始计费点id是" + customID + "订单是" + orderNumber);

		MiBuyInfo miBuyInfo = new MiBuyInfo();
		// Integer.valueOf needs a whole decimal number: a price of "6" sets the amount to 6, while
		// "6.00" throws NumberFormatException.
		miBuyInfo.setAmount(Integer.valueOf(price));
		miBuyInfo.setCount(1);
		miBuyInfo.setCpOrderId(orderNumber);// 订单号
		miBuyInfo.setPurchaseName(goodsName);// 商品名称

		// The result code is ignored, so the payment outcome is not reported back to the game from
		// here.
		MiCommplatform.getInstance().miUniPay(AppActivity.getInstance(), miBuyInfo, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
			}
		});

	}

	/**
	 * 所在activity的onResume方法执行此方法。
	 */
	public static void SDKOnResume() {
		// Only logs. SDKOnPause, SDKOnStop, SDKOnRestart, SDKOnStart, onSaveInstanceState and
		// SDKOnActivityResult follow the same pattern.
		try {

			Log.d(TAG, "SDKOnResume Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnResume Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的pause方法执行此方法。
	 */
	public static void SDKOnPause() {
		try {
			Log.d(TAG, "SDKOnPause Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnPause Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的onStop方法执行此方法
	 */
	public static void SDKOnStop() {
		try {
			Log.d(TAG, "SDKOnStop Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnStop Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的onDestroy方法执行此方法
	 */
	public static void SDKOnDestroy() {
		try {

			// Matches onMainActivityCreate in init. An exception here is logged rather than passed
			// to the caller.
			MiCommplatform.getInstance().onMainActivityDestory();
			Log.d(TAG, "SDKOnDestroy Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnDestroy Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的onRestart方法执行此方法
	 */
	public static void SDKOnRestart() {
		try {
			Log.d(TAG, "SDKOnRestart Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnRestart Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的onStart方法执行此方法
	 */
	public static void SDKOnStart() {
		try {
			Log.d(TAG, "SDKOnStart Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnStart Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 所在activity的onSaveInstanceState方法执行此方法
	 */
	public static void onSaveInstanceState(Bundle bundle) {
		try {
			Log.d(TAG, "onSaveInstanceState Success");
		} catch (Exception e) {
			Log.d(TAG, "onSaveInstanceState Fail");
			e.printStackTrace();
		}
	}

	/**
	 * 提示信息
	 *
	 * @param message
	 */
	public static void showToast(String message) {
		Log.d(TAG, message);
		// Every message is logged. A toast appears only when bShwoToast is true, and it needs
		// appActivity from init.
		if (bShwoToast) {
			Toast.makeText(appActivity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 所在activity的onActivityResult方法调用sdk此方法
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void SDKOnActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.d(TAG, "SDKOnActivityResult Success");

		} catch (Exception e) {
			Log.d(TAG, "SDKOnActivityResult Fail");
			e.printStackTrace();
		}
	}

	public static void SDKOnNewIntent(Intent intent) {
		try {
			// Passes the new intent to OpenInstallHelper, which init set up.
			OpenInstallHelper.onNewIntent(intent);
			Log.d(TAG, "SDKOnNewIntent Success");
		} catch (Exception e) {
			Log.d(TAG, "SDKOnNewIntent Fail");
			e.printStackTrace();
		}
	}

}
