/*
 * Turns a broadcast into a status-bar notification whose tap opens an activity. It reads the
 * activity class name, title, message and id from the intent extras. Nothing is posted unless all
 * three strings are present.
 */
package com.qualatia.gunship;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent in) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String unityClass = in.getStringExtra("unityClass");
		String title = in.getStringExtra("title");
		String message = in.getStringExtra("message");
		in.getStringExtra("Type");
		
		if(unityClass != null && title != null && message != null)
		{
			// Defaults to 0 when absent, and notifications that share an id replace each other.
			int id = in.getIntExtra("id", 0);
			
			Class<?> cls = null;
			try {
				cls = Class.forName(unityClass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent notificationIntent = new Intent(context, cls);
			
			// With request code 0 and FLAG_UPDATE_CURRENT, repeated notifications reuse the same
			// pending intent rather than creating new ones.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification mNotification = new Notification(
					R.drawable.ic_launcher, "Title",
					System.currentTimeMillis());

			// Set the information for the views in the notification
			mNotification.setLatestEventInfo(context, title, message, pendingIntent);
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			// Plain assignment leaves auto-cancel as the only flag set, so tapping the
			// notification dismisses it.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	 
			nm.notify(id, mNotification);
		}
	}
}
