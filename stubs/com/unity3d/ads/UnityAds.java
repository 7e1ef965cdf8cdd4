package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK, serving one placeholder rewarded video on the placement
 * "rewardedVideo": initialize makes it ready and tells the listener so from the main thread; show
 * plays it, telling the listener start and then finish as completed. Requests are logged (tag "UnityAds").
 */
public class UnityAds {
	public enum FinishState { COMPLETED }

	public enum UnityAdsError { SHOW_ERROR }

	private static final String PLACEMENT = "rewardedVideo";
	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
		Log.i("UnityAds", "initialize " + gameId);
		listener = unityAdsListener;
		ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}

	public static void setListener(IUnityAdsListener unityAdsListener) {
		listener = unityAdsListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		Log.i("UnityAds", "show " + PLACEMENT);
		if (!ready) {
			listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad is ready");
			return;
		}
		// Finishes at once; Unity Ads plays the video first.
		listener.onUnityAdsStart(PLACEMENT);
		listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
	}
}
