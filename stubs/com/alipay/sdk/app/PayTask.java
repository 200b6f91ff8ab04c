package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment task (a billing service, not rebuilt): it takes the order and
 * always answers unpaid.
 */
public class PayTask {

	private static final String UNPAID = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Log.d("PayTask", "payV2 " + orderInfo + ": unpaid");
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", UNPAID);
		return result;
	}
}
