package com.belvanix.sdk;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 支付宝支付
 */
public class AlipayRecharge {

	private static final String TAG = "AlipayRecharge";
	private static Activity activity;

	public static void init(Activity activity) {
		AlipayRecharge.activity = activity;
	}

	/**
	 * PayTask blocks until the payment ends, so it runs off the main thread. Its resultStatus
	 * goes back to the game on the GL thread.
	 */
	public static void recharge(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				final String resultStatus = result.get("resultStatus");
				Log.d(TAG, "alipay result: " + result);
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						GameSDK.rechargeCallBack(resultStatus);
					}
				});
			}
		}).start();
	}
}
