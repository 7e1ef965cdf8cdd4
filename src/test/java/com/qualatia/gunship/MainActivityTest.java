/*
 * Drives MainActivity under Robolectric the way the game's scripts do, by calling its methods
 * reflectively by name, and checks the results through what the stubbed SDKs write to the log, the
 * saved preferences and Robolectric's shadows. Each test starts from a fresh launch; restart
 * destroys that activity and launches another, so saved values must come back from preferences.
 * After each call the main looper is drained, so work the activity posts has run before anything
 * is asserted.
 */
package com.qualatia.gunship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.billing.Store;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Replaced on every launch, and the AppLovin test builds its own, so always read the activity
	 * through these fields rather than caching it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume; the idle that follows runs
		// work posted meanwhile, such as the Unity Ads stub's ready callback.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		activity = controller.get();
	}

	private void restart() {
		controller.pause().stop().destroy();
		launch();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a method of MainActivity as the game's scripts do, then runs what it posted. */
	@SuppressWarnings("unchecked")
	private <T> T call(String method, Object... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Only three parameter types can be passed: Integer maps to int, Long to long, and
			// anything else is declared as String, so a boolean or float argument would find no
			// method.
			Class<?> type = args[i] instanceof Integer ? int.class : args[i] instanceof Long ? long.class : String.class;
			params[i] = ClassParameter.from((Class<Object>) type, args[i]);
		}
		T result = ReflectionHelpers.callInstanceMethod(activity, method, params);
		idle();
		return result;
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchShowsTheLoadingOverlayUntilTheGameHidesIt() {
		View overlay = activity.findViewById(R.id.fake_loading);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(logs("Unity").contains("Platform.onAndroidCreate(1)"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		call("internalHideFakeLoading");
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void onlyAPaidPurchaseAddsItsPackMakesThePlayerAdFreeAndTellsUnity() {
		activity.creatBilling();
		activity.callBilling(1);
		idle();
		assertEquals(0, (int) call("internalGetGoldAmounts"));
		assertEquals(0, (int) call("internalGetAdFree"));
		assertFalse(logs("Unity").contains("Purchase.purchaseSuccess(coin_1)"));

		// A Store stub treats every purchase as unpaid until this flag is set, which is why the
		// first callBilling must leave coins and the ad-free flag at 0.
		ReflectionHelpers.<Store>getField(activity, "store").setPurchasesPaid(true);
		activity.callBilling(1);
		idle();
		assertEquals(125000, (int) call("internalGetGoldAmounts"));
		assertEquals(1, (int) call("internalGetAdFree"));
		assertTrue(logs("Unity").contains("Purchase.purchaseSuccess(coin_1)"));
	}

	@Test
	public void coinsAndDiamondsSurviveARestart() {
		call("internalSaveGoldAmounts", 1200);
		call("internalSaveMoneyAmounts", 35);
		restart();
		assertEquals(1200, (int) call("internalGetGoldAmounts"));
		assertEquals(35, (int) call("internalGetMoneyAmounts"));
	}

	@Test
	public void anAdFreePlayerGetsNoFeatureViewOrSmallFullScreen() {
		call("internalSetAdFreeTrue");
		restart();
		// Cleared after the restart so only the three calls below can add Platform entries; the
		// expected empty list means none of them reached the handler.
		ShadowLog.clear();
		assertEquals(1, (int) call("internalGetAdFree"));
		call("internalShowFeatureView", 0);
		call("internalShowFullScreenSmall");
		call("internalShowFullScreenExitSmall");
		assertEquals(new ArrayList<String>(), logs("Platform"));
	}

	@Test
	public void energyComesBackOneUnitEvery360Seconds() {
		assertEquals(0, (int) call("GetEnemyDiffTime"));
		// 2 * 360 + 100 = 820 s passes: 820 / 360 gives 2 whole units back, and the 100 s already
		// spent leaves 360 - 100 = 260 s until the next one.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2 * 360 + 100));
		assertEquals(2, (int) call("GetEnemyDiffTime"));
		assertEquals(260, (int) call("GetEnemyLastTime"));
	}

	@Test
	public void dailyBonusIsTakenOnceADayAndItsDayMovesOnTheNextDayOnly() {
		// Local time in seconds: UTC seconds plus the default zone's offset, matching what
		// GetServerTime is expected to return within 5 s.
		long now = System.currentTimeMillis() / 1000 + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		assertTrue(Math.abs((long) call("GetServerTime") - now) <= 5);
		assertTrue(call("internalCanShowBonus"));
		assertEquals(0, (int) call("internalGetDailyBonusDay"));
		assertFalse(call("internalReadHasGetTodayBonus"));
		call("internalSaveDailyBonus");
		assertTrue(call("internalReadHasGetTodayBonus"));

		SharedPreferences saved = activity.getSharedPreferences("Gunship", 0);
		long taken = saved.getLong("lastSeverTime", 0);
		// Moving the stored claim back exactly 86400 s puts it on the previous day, so after the
		// restart the bonus is open again and its day advances from 0 to 1.
		saved.edit().putLong("lastSeverTime", taken - 24 * 3600).commit();
		restart();
		assertTrue(call("internalCanShowBonus"));
		assertFalse(call("internalReadHasGetTodayBonus"));
		assertEquals(1, (int) call("internalGetDailyBonusDay"));
		call("internalSaveDailyBonus");
		// Changes only the in-memory time and leaves preferences alone, so the next
		// internalCanShowBonus sees a new day without a restart and moves the day to 2.
		ReflectionHelpers.setField(activity, "lastServerTime", taken - 24 * 3600); // a day passes while it runs
		call("internalCanShowBonus");
		assertEquals(2, (int) call("internalGetDailyBonusDay"));
		call("internalSaveDailyBonus");

		// A restart on the same day must keep both the claim and day 2.
		restart();
		call("internalCanShowBonus");
		assertTrue(call("internalReadHasGetTodayBonus"));
		assertEquals(2, (int) call("internalGetDailyBonusDay"));

		// Two days back breaks the run of consecutive days, so the day resets to 0.
		saved.edit().putLong("lastSeverTime", taken - 2 * 24 * 3600).commit();
		restart();
		call("internalCanShowBonus");
		assertEquals(0, (int) call("internalGetDailyBonusDay"));
	}

	@Test
	public void timeLimitedOfferLastsADayAcrossRestarts() {
		call("internalSaveTimeLimitedOffer", 0);
		restart();
		int remain = call("internalGetRemainLimitedTime");
		// Allows up to 60 s for the restart and calls since the offer was saved.
		assertTrue(remain > 24 * 3600 - 60 && remain <= 24 * 3600);
		call("internalSaveTimeLimitedOffer", 1);
		assertTrue((int) call("internalGetRemainLimitedTime") <= 0);
	}

	@Test
	public void aNotificationIsScheduledPostedAndCancelled() {
		call("internalSetNotification", 3, 0, 60000L, "Gunship", "Your energy is full");
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		try {
			// The alarm's PendingIntent is fired by hand rather than by advancing the clock to
			// 60000 ms.
			shadowOf(alarms).getNextScheduledAlarm().operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("Gunship", shadowOf(posted).getContentTitle());
		assertEquals("Your energy is full", shadowOf(posted).getContentText());

		call("internalCancelNotification", 3);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// A broadcast without a title must not post notification 4.
		activity.sendBroadcast(new Intent(activity, MyReceiver.class).putExtra("id", 4)
				.putExtra("unityClass", MainActivity.ActivityName).putExtra("message", "no title"));
		idle();
		assertNull(shadowOf(notifications).getNotification(4));
	}

	@Test
	public void rewardedVideoThroughUnityAds() {
		// Logged during launch, because the Unity Ads stub only reports ready from the main
		// looper, which launch drained.
		assertTrue(logs("Unity").contains("Platform.VideoReceiveSuccess()"));
		assertTrue(activity.isAdReadyToDisplay());
		activity.playRewarded();
		assertTrue(logs("Unity").contains("Platform.VideoClosed()"));

		UnityAdsMgr unityAds = (UnityAdsMgr) activity.m_oVideoAds;
		ShadowLog.clear();
		// A placement other than rewardedVideo, and a show error, are each expected to report one
		// VideoReceiveFailed.
		unityAds.onUnityAdsReady("banner");
		unityAds.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "");
		assertEquals(Arrays.asList("Platform.VideoReceiveFailed()", "Platform.VideoReceiveFailed()"), logs("Unity"));
	}

	@Test
	public void rewardedVideoThroughAppLovinBelowApi9() {
		ShadowLog.clear();
		controller = Robolectric.buildActivity(MainActivity.class);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is lowered only for create, which picks the video provider; the finally restores
		// it so the rest of this test and the other tests see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		try {
			controller.create();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		activity = controller.start().resume().get();
		idle();
		assertTrue(activity.m_oVideoAds instanceof ApplovinAdsMgr);
		assertTrue(logs("Unity").contains("Platform.VideoReceiveSuccess()"));
		activity.playRewarded();
		assertTrue(logs("Unity").contains("Platform.VideoClosed()"));
		// Still ready after playing, so the stub's used-up ad must have been loaded again after it
		// closed.
		assertTrue(activity.isAdReadyToDisplay());
	}

	@Test
	public void featureViewAndFullScreenRequestsReachPlatform() {
		call("internalShowFeatureView", 1);
		call("internalShowFeatureView", 1);
		call("internalShowFeatureView", 2);
		call("internalShowFeatureView", 3);
		call("internalShowFeatureView", 0);
		call("internalHideFeatureView");
		// Six calls but only five entries: one of the five shows logs nothing, and this list pins
		// the rect each remaining position gets.
		assertEquals(Arrays.asList("feature view at " + new Rect(10, 420, 500, 480),
				"feature view at " + new Rect(200, 394, 800, 480), "feature view at " + new Rect(70, 394, 730, 480),
				"feature view at " + new Rect(135, 410, 665, 480), "feature view hidden"), logs("Platform"));

		ShadowLog.clear();
		assertTrue(call("internalIsFulScreenSmallReady"));
		call("internalShowFullScreenSmall");
		assertTrue(call("internalIsFullScreenSmallShowing"));
		call("internalDisableFeatureScreen");
		call("internalHideFullScreenSmall");
		assertFalse(call("internalIsFullScreenSmallShowing"));
		assertTrue(logs("Unity").contains("StartUI.closeScreenView()"));
		call("internalDisableFeatureScreen");
		call("internalMoreGames");
		// Only one "feature screen disabled", and it comes after the hide, so the disable made
		// while the small full screen was up sent nothing.
		assertEquals(Arrays.asList("full screen small shown", "full screen hidden", "feature screen disabled",
				"more games"), logs("Platform"));
	}

	@Test
	public void rateOpensTheMarketOrSaysItCannot() {
		call("internalDirectToMarket");
		assertEquals(Uri.parse("market://details?id=com.qualatia.gunship"),
				shadowOf(activity).getNextStartedActivity().getData());
		// From here a startActivity that no activity can handle throws, sending the second rate
		// call to its failure path and its toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		call("internalDirectToMarket");
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitEndsTheActivity() {
		call("internalQuitGame");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsSessionFollowsStartAndStopAndLogsEvents() {
		call("flurryEvent_onPurchase_coin", 2, 1);
		call("flurryEvent_onPurchase_coin", 2, 0);
		// pause and stop must end the analytics session; the two events differ only in their last
		// argument, 1 giving purchaseCount and 0 giving openCount.
		controller.pause().stop();
		assertEquals(Arrays.asList("session started YOUR_FLURRY_API_KEY", "BUY_Dollar {purchaseCount=coin 2}",
				"BUY_Dollar {openCount=coin 2}", "session ended"), logs("Flurry"));
	}

	@Test
	public void statusReportsTheSdkAndTheTimeSinceLaunch() {
		assertEquals(Build.VERSION.SDK_INT, (int) call("GetSDKVersion"));
		assertTrue(call("isUnityAndroidConnectSuccess"));
		assertTrue((float) call("internalGetLeftTime") >= 0);
	}
}
