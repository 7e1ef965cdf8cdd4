package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine: a message to a game object is written to the log (tag "Unity")
 * as object.method(argument).
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logged; Unity delivers it.
	 */
	public static void UnitySendMessage(String object, String method, String argument) {
		Log.i("Unity", object + "." + method + "(" + argument + ")");
	}
}
