/*
 * Runs AppActivity under Robolectric and observes it through logs, toasts and dialogs. The
 * engine's native callbacks log under engine, GameSDK logs under sdk, and the billing, sign-in and
 * deep-link classes log under their own tags. Dialog answers are given by clicking the latest
 * dialog's buttons.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvanix.sdk.GameSDK;
import com.belvanix.sdk.SDKCenter;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() {
		// setup() runs create, start and resume, so GameSDK.init and its first callbacks have
		// already happened.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	private static void click(int button) {
		// Idling the main looper runs whatever the click posted before the test checks the result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsTheGameAndItsServices() {
		// GameSDK.init keeps the activity in its public appActivity, and the engine view is the
		// content's first child.
		assertSame(activity, GameSDK.appActivity);
		assertSame(Cocos2dxGLSurfaceView.getInstance(),
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(logs("MiCommplatform").contains("onMainActivityCreate"));
		assertEquals("awddz", activity.getString(com.tencent.bugly.nativecrashreport.R.string.app_name));
	}

	@Test
	public void rechargeSDKPaysThroughTheChannel() throws Exception {
		// Pay type 3 goes to game center billing, which logs the order built from the JSON: price
		// as amount, count 1, orderNumber as order id and goodsName as name.
		GameSDK.rechargeSDK("{\"goodsName\":\"gems\",\"payType\":3,\"orderNumber\":\"A1\",\"price\":\"600\"}");
		assertTrue(logs("MiCommplatform").contains("miUniPay amount=600, count=1, cpOrderId=A1, purchaseName=gems"));

		// Without price, parsing it throws out of rechargeSDK before any billing call.
		assertThrows(NumberFormatException.class,
				() -> GameSDK.rechargeSDK("{\"goodsName\":\"gems\",\"payType\":3,\"orderNumber\":\"A2\"}"));
		assertFalse(logs("MiCommplatform").contains("cpOrderId=A2"));

		// Without goodsName the call stops at a toast.
		GameSDK.rechargeSDK("{\"payType\":3,\"orderNumber\":\"A2\",\"price\":\"600\"}");
		assertEquals("no find key, goodsname or paytype!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeGoesToThePayTypesApp() throws Exception {
		// Alipay runs on a new thread, so the test polls the engine log up to 100 times at 50 ms;
		// the fixed 6001 arrives as the result.
		GameSDK.recharge("{\"goodsName\":\"gems\",\"payType\":1,\"orderNumber\":\"A1\",\"alipayInfo\":\"order=A1\"}");
		for (int wait = 0; wait < 100 && !logs("engine").contains("rechargeCallBack"); wait++) {
			Thread.sleep(50);
		}
		assertTrue(logs("PayTask").contains("payV2 order=A1"));
		assertEquals("rechargeCallBack 6001\n", logs("engine"));

		// Pay type 2 reaches WeixinRecharge, whose send reports false here.
		GameSDK.recharge("{\"goodsName\":\"gems\",\"payType\":2,\"pay_num\":2,\"orderNumber\":\"A2\",\"appid\":\"wx1\",\"prepayid\":\"P2\"}");
		assertTrue(logs("WeixinRecharge").contains("wechatPay P2 sent: false"));

		GameSDK.recharge("{\"goodsName\":\"gems\",\"payType\":7,\"orderNumber\":\"A3\"}");
		assertEquals("程序猿GG很忙，还没做~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAnswersTheEngineOnlyWhenLoggedIn() {
		GameSDK.SDKLogin("1");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("alice");
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming sends an empty channel, the typed name as user id, a 36-character UUID token,
		// and an empty open id and key.
		assertTrue(logs("engine").matches("SDKLoginSuccess ,alice,[0-9a-f-]{36},,\n"));

		// The log is cleared so the cancelled second login is checked alone; cancelling sends
		// nothing to the engine.
		ShadowLog.clear();
		GameSDK.SDKLogin("1");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", logs("engine"));
	}

	@Test
	public void cancelledExitKeepsTheGameRunning() {
		GameSDK.SDKExit();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesGameSDK() {
		controller.saveInstanceState(new Bundle());
		activity.onActivityResult(1, 0, null);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("awddz://open?channel=c1&room=7")));
		// Stopping, restarting and destroying reach the remaining hooks, and each logs its name
		// with Success under sdk. The deep link's channel and query reach OpenInstallHelper.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		String sdk = logs("sdk");
		for (String step : new String[] { "SDKOnStart", "SDKOnResume", "SDKOnPause", "SDKOnStop", "SDKOnRestart",
				"SDKOnDestroy", "onSaveInstanceState", "SDKOnActivityResult", "SDKOnNewIntent" }) {
			assertTrue(step, sdk.contains(step + " Success"));
		}
		assertTrue(logs("OpenInstallHelper").contains("wake-up channel: c1, data: channel=c1&room=7"));
		assertTrue(logs("MiCommplatform").contains("onMainActivityDestory"));
	}

	@Test
	public void smallCallsAsWritten() {
		GameSDK.showToast("quiet");
		assertTrue(logs("sdk").contains("quiet"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// The field is static and shared across tests, so it is restored in finally.
		GameSDK.bShwoToast = true;
		try {
			GameSDK.showToast("loud");
			assertEquals("loud", ShadowToast.getTextOfLatestToast());
		} finally {
			GameSDK.bShwoToast = false;
		}
		assertFalse(GameSDK.isHfbPaying());
		assertNotNull(SDKCenter.getInstance().getPayManager());
	}
}
