/*
 * Wraps an AppLovin rewarded interstitial for a Unity game. The constructor initializes the SDK,
 * creates the interstitial and preloads one ad, then reports the load result to the Unity object
 * "Platform". playRewarded shows the ad only when one is ready, and when the ad closes it starts
 * loading the next one before sending Unity "VideoClosed".
 */
package com.qualatia.gunship;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

public class ApplovinAdsMgr extends VideoAds{
    
    AppLovinIncentivizedInterstitial myIncent ;
    
    public ApplovinAdsMgr(Activity act) {
        super(act);
        
        // Runs during construction, so the first ad starts loading as soon as the manager exists.
        InitApplovinAds();
    }
    
    void InitApplovinAds(){
        
        AppLovinSdk.initializeSdk(_activity);
        
        // Create a reference
        myIncent = AppLovinIncentivizedInterstitial.create( _activity );
        
        // Only this first preload reports success or failure to Unity; later reloads pass no
        // listener.
        myIncent.preload( new AppLovinAdLoadListener() {
            public void adReceived( AppLovinAd ad )
            {
                //Received
                UnityPlayer.UnitySendMessage("Platform", "VideoReceiveSuccess", "");
            }
            public void failedToReceiveAd( int errorCode )
            {
                UnityPlayer.UnitySendMessage("Platform", "VideoReceiveFailed", "");
            }
        });
    }
    
    // This method will be called by your application
    // whenever you would like an ad displayed.
    @Override
    public void playRewarded() {
        // When no ad is loaded the call returns silently, and no message is sent to Unity.
        if ( myIncent.isAdReadyToDisplay() )
        {
            myIncent.show(_activity, null, null, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    //Activity begin
                }
                
                
                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    
                    //Activity closed
                    myIncent.preload( null );
                    
                    UnityPlayer.UnitySendMessage("Platform", "VideoClosed", "");

                }
            });
        }
    }
    
    @Override
    public boolean isAdReadyToDisplay() {
        return myIncent.isAdReadyToDisplay();
    }
}
