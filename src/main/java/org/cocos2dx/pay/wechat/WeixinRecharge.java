/*
 * Builds a WeChat pay request from the order fields passed in and hands it to the WeChat app
 * through its open SDK. init must run first, because the API is created with the stored activity.
 */
package org.cocos2dx.pay.wechat;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WeixinRecharge {

	private static final String TAG = "WeixinRecharge";
	private static Activity activity;
	private static int icon;

	public static void init(Activity activity, int icon) {
		WeixinRecharge.activity = activity;
		WeixinRecharge.icon = icon;
	}

	public static void wechatPay(String appid, String partnerid, String prepayid, String packageValue, String noncestr,
			String timestamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appid);
		api.registerApp(appid);
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = packageValue;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		// sendReq only says whether the request was handed on, not whether anyone paid, and the
		// result is only logged.
		Log.d(TAG, "wechatPay " + prepayid + " sent: " + api.sendReq(req));
	}
}
