/*
 * onCreate sets the shared static state that the handler and the getters read, so getHandler
 * returns null and isFullScreenSmallIsReady false until it has run; message 16 calls the close
 * listener only after a 9 or 17 has set the showing flag.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the Doodle Mobile game center SDK. Its ads are placeholders: the handler logs each
 * request (tag "Platform") and keeps whether a full screen is up. The game server's time is this
 * machine's clock.
 */
public class Platform {
	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenShowing;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenCloseListener fullScreenCloseListener;
	private static Resources.InAppBillingStartConsumeListener consumeListener;

	public static void setFull_Admob_ID(String id) {
	}

	public static void onCreate(Activity act, boolean showFeatureView, boolean showFullScreen) {
		activity = act;
		fullScreenShowing = false;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.i("Platform", "feature screen disabled");
					break;
				case 2:
					Log.i("Platform", "more games");
					break;
				case 5:
					Log.i("Platform", "feature view at " + msg.obj);
					break;
				case 6:
					Log.i("Platform", "feature view hidden");
					break;
				case 9:
				case 17:
					Log.i("Platform", (msg.what == 9 ? "full screen small" : "full screen exit") + " shown");
					fullScreenShowing = true;
					break;
				case 16:
					Log.i("Platform", "full screen hidden");
					if (fullScreenShowing) {
						fullScreenShowing = false;
						fullScreenCloseListener.onFullSCreenClosed();
					}
					break;
				}
			}
		};
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity act) {
		return handler;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallIsReady() {
		return activity != null && !fullScreenShowing;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void getServerTime() {
		serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener listener) {
		consumeListener = listener;
	}

	public static Resources.InAppBillingStartConsumeListener getInAppBillingStartConsumeListener() {
		return consumeListener;
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}
}
