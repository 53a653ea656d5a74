/*
 * Robolectric tests of GameActivity that read what the app did from the log. The Unity player and
 * the ad, billing and featured services each log their calls, and the helpers below pick those
 * entries by tag. Most tests launch the activity and then clear the log, so that only the calls
 * that follow count. They then drive lifecycle, input, ads, billing or quit and check the messages
 * and their order.
 */
package com.dh.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.game.billing.DataProvider;
import com.game.billing.Purchase;
import com.game.featured.FeaturedHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/* What the app told the Unity player, in order */
	static List<String> unity() {
		// Every message logged under the Unity tag, in the order it was logged.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/* What the app sent to the game's objects */
	static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (String msg : unity()) {
			// Keeps only the messages sent to game objects and strips the prefix, leaving object,
			// method and argument, e.g. "_GameMain QuitGame " with an empty argument after the
			// last space.
			if (msg.startsWith("UnitySendMessage ")) {
				messages.add(msg.substring("UnitySendMessage ".length()));
			}
		}
		return messages;
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A prefix match that returns true on the first hit, so a longer message that begins
			// with msg also counts.
			if (item.msg.startsWith(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchShowsUnityFullScreenWithAdsSetUp() {
		// setup drives the activity through create, start and resume before the checks.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		assertTrue(logged("AdBanner", "init YOUR_ADBANNER_ID"));
		assertTrue(logged("Interstitial", "init YOUR_INTERSTITIAL_ID"));
		// The video ad is ready right after launch, without any preload call.
		assertTrue(UnityBridge.isVideoAdReady());
		assertTrue(logged("Featured", "retrieveFeaturedInfo"));
		assertEquals("http://promo-config.example/cj/events.json", UnityBridge.getConfigUrl());
	}

	/**
	 * Sets the SIM's subscriber id and the default locale before the activity is created, then
	 * reports whether the activity killed its own process. Kill records are cleared first so that
	 * an earlier kill does not count. The old locale is restored in finally, so later tests keep
	 * their default.
	 */
	private boolean killedAtStart(String imsi, Locale locale) {
		Locale before = Locale.getDefault();
		ShadowProcess.clearKilledProcesses();
		try {
			Locale.setDefault(locale);
			ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
			// The TelephonyManager is set after the activity object exists but before setup runs
			// onCreate, so onCreate already sees this subscriber id.
			shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE))
					.setSubscriberId(imsi);
			controller.setup();
			return ShadowProcess.wasKilled(Process.myPid());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void banNeedsBothChineseSimAndLocale() {
		// 460 is China's mobile country code and 310 a US one; only a 460 id together with the
		// China locale kills the process.
		assertTrue(killedAtStart("460001234567890", Locale.CHINA));
		assertFalse(killedAtStart("460001234567890", Locale.US));
		assertFalse(killedAtStart("310260000000000", Locale.CHINA));
	}

	@Test
	public void lifecycleAndInputReachUnity() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		// Cleared after launch, so the list indexes below start at the pause.
		ShadowLog.clear();

		controller.pause();
		// Pausing gives exactly one Unity message.
		assertEquals(List.of("pause"), unity());
		assertTrue(logged("AdBanner", "onPause") && logged("VideoAd", "onPause") && logged("Tapjoy", "appPause"));
		controller.resume();
		assertTrue(logged("AdBanner", "onResume") && logged("VideoAd", "onResume"));
		// Resuming also asks Tapjoy for the point total.
		assertTrue(logged("free gem", "tapjoy getUpdatePoints"));

		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(false);
		long now = SystemClock.uptimeMillis();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0));
		controller.pause().stop().destroy();

		List<String> sent = unity();
		// Index 0 is the pause checked above; the log was not cleared since then, so the indexes
		// continue from it.
		assertEquals("resume", sent.get(1));
		assertTrue(sent.get(2).startsWith("configurationChanged"));
		assertEquals("windowFocusChanged false", sent.get(3));
		assertTrue(sent.get(4).startsWith("injectEvent KeyEvent { action=ACTION_DOWN"));
		assertTrue(sent.get(5).startsWith("injectEvent KeyEvent { action=ACTION_UP"));
		assertTrue(sent.get(6).startsWith("injectEvent MotionEvent { action=ACTION_DOWN"));
		assertTrue(sent.get(7).startsWith("injectEvent MotionEvent { action=ACTION_HOVER_MOVE"));
		// The final pause, stop and destroy add only pause and quit; stop logs nothing to Unity.
		assertEquals(List.of("pause", "quit"), sent.subList(8, sent.size()));
		assertTrue(logged("AdBanner", "onDestroy"));
	}

	@Test
	public void tapjoyPointsSendOnlyARise() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowLog.clear();

		// Points arrive as a running total, and only a rise is sent: 30 sends 30, the repeated 30
		// sends nothing, and the drop to 20 sends nothing. The drop does not lower the base, so 45
		// then sends 45 - 30 = 15.
		activity.getUpdatePoints("points", 30);
		activity.getUpdatePoints("points", 30);
		activity.getUpdatePoints("points", 20);
		activity.getUpdatePoints("points", 45);

		assertEquals(List.of("_GameMain/Module/AD OnDownloadADFinished 30",
				"_GameMain/Module/AD OnDownloadADFinished 15"), sent());
	}

	@Test
	public void showOffersAsksTapjoy() {
		Robolectric.buildActivity(GameActivity.class).setup();

		UnityBridge.showOffers();
		// Idling the main looper runs what showOffers posted to the main thread before the log is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logged("Tapjoy", "showOffers"));
	}

	@Test
	public void playedVideoSendsFinishedAndPreloadsAgain() {
		Robolectric.buildActivity(GameActivity.class).setup();
		ShadowLog.clear();

		UnityBridge.preload();
		assertTrue(UnityBridge.isVideoAdReady());
		UnityBridge.playVideo();

		// The finished message carries an empty argument; the video being ready again right after
		// it played shows that it was preloaded again.
		assertEquals(List.of("_GameMain/Module/AD OnVideoADFinished "), sent());
		assertTrue(UnityBridge.isVideoAdReady());
	}

	@Test
	public void paidPurchaseReachesUnityAndIsConfirmed() {
		// Paid before launch, so the inventory query in onCreate delivers it. checkBillID then
		// turns false because confirming consumed it from the store.
		DataProvider.getDP().pay(new Purchase("gems_100", "12999763169054705758.1", "payload-1"));

		Robolectric.buildActivity(GameActivity.class).setup();

		assertEquals(List.of("_GameMain/Module/Purchase OnPurchaseFinished payload-1"), sent());
		assertFalse(DataProvider.getDP().checkBillID("12999763169054705758.1"));
	}

	@Test
	public void purchaseRules() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowLog.clear();

		// the store answers unpaid
		activity.buyItem("gems_500", "payload-2");
		// No paid purchase for gems_500 exists yet, so nothing is delivered.
		assertTrue(logged("Billing", "gems_500 was not paid"));

		// another prefix: nothing sent, but confirmed
		DataProvider.getDP().pay(new Purchase("gems_500", "GPA.3344-5566", "payload-3"));
		// buyItem finds the paid purchase by its sku and delivers it with the order id
		// GPA.3344-5566 and this payload.
		activity.buyItem("gems_500", "payload-3");
		assertFalse(DataProvider.getDP().checkBillID("GPA.3344-5566"));

		// the same order delivered twice sends once
		Purchase purchase = new Purchase("gems_1000", "1000000777", "payload-4");
		DataProvider.getDP().pay(purchase);
		activity.buyItemFinished(purchase);
		activity.buyItemFinished(purchase);

		assertEquals(List.of("_GameMain/Module/Purchase OnPurchaseFinished payload-4"), sent());
	}

	@Test
	public void quitTellsTheGame() {
		Robolectric.buildActivity(GameActivity.class).setup();
		ShadowLog.clear();

		// quit goes through the custom quit handler that the activity set at launch.
		FeaturedHelper.getInstance().quit();

		assertEquals(List.of("_GameMain QuitGame "), sent());
	}
}
