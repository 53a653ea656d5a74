/*
 * Robolectric tests of the offer wall inside GameActivity, run against a local OfferWallServer
 * that starts before each test and stops after it. setUp clears the offer wall's static state by
 * reflection, so no test sees ads or data left by an earlier one. Results of background loading
 * are waited for by polling while the main looper is idled. Dialog views are walked depth-first,
 * and the shown ad is matched to its entry in stubs/offerwall/ads.json by its title.
 */
package com.dh.hero;

import static com.dh.hero.GameActivityTest.logged;
import static com.dh.hero.GameActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetro.offerwall.OfferWall;
import com.elvetro.offerwall.OfferwallCallback;
import com.elvetro.offerwall.Reward;
import com.elvetro.offerwall.ad.AdManager;
import com.elvetro.offerwall.util.DataPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import offerwall.OfferWallServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private OfferWallServer server;
	private GameActivity activity;

	/* The offer wall's singletons start each test empty, with the server up */
	@Before
	public void setUp() throws Exception {
		server = OfferWallServer.start();
		DataPreferences.prefsdata = null;
		for (String name : new String[] { "allAds", "adManagers" }) {
			// Both maps are static fields, hence get(null); they are cleared in place rather than
			// replaced.
			Field field = AdManager.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), and idles the main looper each time so that
	 * results posted from background work run. It fails the test if the condition never holds. The
	 * first check comes before any sleep, so a condition already met returns at once.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	/**
	 * Depth-first and parent before children, in child order, with the view itself included when
	 * it matches. The tests rely on this order for indexes such as ImageView 2 for download and 3
	 * for later.
	 */
	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	private static JSONObject adNamed(String name) throws Exception {
		// A relative path, so the tests must run with the project root as working directory.
		JSONArray ads = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/offerwall/ads.json")), "UTF-8"))
				.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getString("name").equals(name)) {
				return ads.getJSONObject(i);
			}
		}
		// A title that is missing from the file fails the test.
		throw new AssertionError("no ad named " + name);
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registering the package makes the app's PackageManager report it as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private GameActivity launchWithOfferWall() throws InterruptedException {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		await(UnityBridge::hasOfferWall);
		return activity;
	}

	/* Shows the offer wall; the dialog's content view */
	private View show() {
		UnityBridge.showOfferWall();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content frame, used as the root for find.
		return dialog.findViewById(android.R.id.content);
	}

	private static String title(View dialog) {
		// In view order, the first TextView holds the ad's name, which adNamed uses as its key.
		return find(dialog, TextView.class).get(0).getText().toString();
	}

	private String userId() {
		// Reads the same preferences file the app uses, so it gives the app's stored UUID once the
		// app has created one.
		return new DeviceUuidFactory(activity).getDeviceUuid().toString();
	}

	private JSONObject download(View dialog) throws Exception {
		JSONObject ad = adNamed(title(dialog));
		// In view order, ImageView 2 is the download button; 0 is the game icon and 1 the reward
		// icon.
		find(dialog, ImageView.class).get(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ad;
	}

	@Test
	public void offerWallShowsAnAdThatIsNotInstalled() throws Exception {
		install("com.example.castlesiege");
		launchWithOfferWall();

		// Ten shows, so that even if the ad chosen differs from one show to the next, no show
		// offers the installed package.
		for (int i = 0; i < 10; i++) {
			View dialog = show();
			List<TextView> texts = find(dialog, TextView.class);
			JSONObject ad = adNamed(title(dialog));
			assertNotEquals("com.example.castlesiege", ad.getString("package"));
			assertEquals(ad.getString("description"), texts.get(1).getText().toString());
			assertEquals(activity.getString(R.string.reward_str), texts.get(2).getText().toString());
			assertEquals(ad.getString("reward"), texts.get(3).getText().toString());
			ImageView rewardIcon = find(dialog, ImageView.class).get(1);
			assertEquals(R.drawable.offerwall_icon, shadowOf(rewardIcon.getDrawable()).getCreatedFromResId());
			ImageView gameIcon = find(dialog, ImageView.class).get(0);
			// The game icon loads in the background; this waits until its drawable is a bitmap 64
			// pixels wide.
			await(() -> gameIcon.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) gameIcon.getDrawable()).getBitmap().getWidth() == 64);

			// Calling showOfferWall while the dialog shows closes it, so each round starts with
			// the dialog closed.
			UnityBridge.showOfferWall();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void downloadAcceptsTheAdAndOpensTheMarket() throws Exception {
		launchWithOfferWall();

		JSONObject ad = download(show());

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Exactly one Offerwall log entry, so the close is reported only once.
		assertEquals(1, ShadowLog.getLogsForTag("Offerwall").size());
		// The accepted ad is stored per user id in a JSON object keyed by the ad's aid.
		assertTrue(new JSONObject(DataPreferences.getAcceptAd(userId())).has(ad.getString("aid")));
		assertEquals(activity.getString(R.string.offerwall_accept_hint), ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link puts the ad's referrer directly after its package name, both as read
		// from ads.json.
		assertEquals("market://details?id=" + ad.getString("package") + ad.getString("referrer"),
				market.getDataString());
	}

	@Test
	public void laterClosesTheDialogOnce() throws Exception {
		launchWithOfferWall();

		// ImageView 3 is the later button.
		find(show(), ImageView.class).get(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged("Offerwall", "dialog close"));
		assertEquals(1, ShadowLog.getLogsForTag("Offerwall").size());
		// Later starts no activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void installedAdsAreRewardedAtTheNextLaunch() throws Exception {
		launchWithOfferWall();
		JSONObject first = download(show());
		// Once the first ad is accepted and its package installed, the second show must offer a
		// different ad, which the aid check below confirms.
		install(first.getString("package"));
		JSONObject second = download(show());
		install(second.getString("package"));
		assertNotEquals(first.getString("aid"), second.getString("aid"));

		// The second launch checks the accepted ads against the installed packages and sends both
		// rewards as one sum, e.g. rewards of 10 and 20 arrive as OnDownloadADFinished 30.
		Robolectric.buildActivity(GameActivity.class).setup();
		String coins = String.valueOf(first.getInt("reward") + second.getInt("reward"));
		await(() -> sent().contains("_GameMain/Module/AD OnDownloadADFinished " + coins));

		// Rewarded ads are removed, leaving an empty accepted list.
		assertEquals("{}", DataPreferences.getAcceptAd(userId()));
	}

	@Test
	public void hasNewDataOnceAfterTheVersionRises() throws Exception {
		// getInstance creates the singleton with the application first. A second object, built
		// through the private constructor, must report new data exactly once, and the stored data
		// version is then 2.
		Constructor<OfferWall> constructor = OfferWall.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		OfferWall.getInstance(RuntimeEnvironment.getApplication());
		OfferWall offerWall = constructor.newInstance();

		await(offerWall::hasNewData);
		assertFalse(offerWall.hasNewData());
		assertEquals(2, DataPreferences.getOfferWallDataVersion());
	}

	@Test
	public void offerWallErrorPaths() throws Exception {
		OfferWall offerWall = OfferWall.getInstance(RuntimeEnvironment.getApplication());
		try {
			// An empty user id throws IllegalArgumentException.
			offerWall.getAd("");
			fail("an empty user id is refused");
		} catch (IllegalArgumentException expected) {
		}
		OfferwallCallback callback = new OfferwallCallback() {
			@Override
			public void getRewardFinished(List<Reward> result) {
			}

			@Override
			public void dialogClosed() {
			}
		};
		try {
			offerWall.getAdReward(callback, Collections.<String>emptyList());
			fail("no users is refused");
		} catch (IllegalArgumentException expected) {
		}

		// With the server down, the offer wall never becomes available, checked ten times over
		// about half a second without idling the looper.
		server.stop();
		Robolectric.buildActivity(GameActivity.class).setup();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			assertFalse(UnityBridge.hasOfferWall());
		}
	}
}
