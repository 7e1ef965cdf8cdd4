package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: told when an ad is shown and when it is closed.
 */
public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
