/*
 * Base class for video ad providers, keeping the Activity that subclasses use to show ads.
 */
package com.qualatia.gunship;

import android.app.Activity;

public abstract class VideoAds {
    protected Activity _activity;

    public VideoAds(Activity act)
    {
        _activity = act;
    }

    public abstract boolean isAdReadyToDisplay();

    public abstract void playRewarded();
}
