package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: told whether an ad loaded.
 */
public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
