/*
 * Connects the Unity Ads SDK to the game's Unity side for rewarded video. The constructor starts
 * the SDK with this object as its listener. Readiness, error and finish callbacks are passed on as
 * messages to the Platform game object. m_bShowing blocks playRewarded from showing a second ad
 * until the finish or error callback clears it.
 */
package com.qualatia.gunship;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.misc.Utilities;
import com.unity3d.player.UnityPlayer;

public class UnityAdsMgr extends VideoAds implements IUnityAdsListener {
    String gameId = "YOUR_UNITY_GAME_ID";
    boolean m_bShowing = false;

    public UnityAdsMgr(Activity act)
    {
        super(act);
        // Runs after super has stored _activity, which initialize reads.
        InitUnityAds();
    }

    public void InitUnityAds(){
        UnityAds.initialize(_activity, gameId, this);
    }

    @Override

    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // Clearing the flag lets a later playRewarded call try again after a failure.
        m_bShowing = false;
        UnityPlayer.UnitySendMessage("Platform", "VideoReceiveFailed", "");
    }
    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        m_bShowing = false;
        // Sent for every finish state, not only completed views, because result is not passed on.
        UnityPlayer.UnitySendMessage("Platform", "VideoClosed", "");
    }
    @Override
    public void onUnityAdsReady(String zoneId) {
        // The check and the messages to Unity run on the UI thread; no zone touches m_bShowing,
        // which only onUnityAdsFinish or onUnityAdsError clears.
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Known video and rewarded zones report success; any other zone reports failure
                if(zoneId.equals("video") || zoneId.equals("defaultZone")|| zoneId.equals("defaultVideoAndPictureZone"))
                {
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveSuccess", "");
                }
                else
                if(zoneId.equals("rewardedVideo") || zoneId.equals("rewardedVideoZone")|| zoneId.equals("incentivizedZone"))
                {
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveSuccess", "");
                }
                else
                {
                    UnityPlayer.UnitySendMessage("Platform", "VideoReceiveFailed", "");
                }
            }
        });
    }
    @Override
    public void onUnityAdsStart(String zoneId) {
    }

    @Override
    public boolean isAdReadyToDisplay()
    {

        // Asks the SDK with no zone argument, so no particular zone is checked.
        return UnityAds.isReady();
    }
    @Override
    public void playRewarded()
    {
        if(isAdReadyToDisplay() && !m_bShowing)
        {
            m_bShowing = true;
            UnityAds.show(_activity);
        }
    }
}
