package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Stand-in for AppLovin's rewarded video: preload loads one placeholder ad, show displays it and
 * closes it at once; a shown ad is used up until the next preload. Requests are logged (tag "AppLovin").
 */
public class AppLovinIncentivizedInterstitial {
	private AppLovinAd loadedAd;

	public static AppLovinIncentivizedInterstitial create(Activity activity) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(AppLovinAdLoadListener listener) {
		Log.i("AppLovin", "preload");
		loadedAd = new AppLovinAd() {
		};
		if (listener != null) {
			listener.adReceived(loadedAd);
		}
	}

	public boolean isAdReadyToDisplay() {
		return loadedAd != null;
	}

	/**
	 * Reward and playback listeners go unused; AppLovin's calls them.
	 */
	public void show(Activity activity, Object rewardListener, Object playbackListener,
			AppLovinAdDisplayListener displayListener) {
		AppLovinAd ad = loadedAd;
		if (ad == null) {
			return;
		}
		Log.i("AppLovin", "show");
		loadedAd = null;
		displayListener.adDisplayed(ad);
		displayListener.adHidden(ad);
	}
}
