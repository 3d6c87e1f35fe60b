/*
 * Turns a received push intent into a status-bar notification, using PBNotification to build it.
 * Optional extras control the click behaviour, sound and vibration. Tapping the notification sends
 * an MSG_OPEN broadcast to MsgReceiver, carrying the original extras. A counter in the shared
 * preferences is bumped on every push and used as the notification ID. The notification is posted
 * only while the stored notify switch is on.
 */
package com.lansavio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public class PBGenerateNotification implements PBGenerate {

	private static final String TAG = "PBGenerateNotification";

	public void generateNotification(Context context, Intent intent, Handler handler) {

		final Bundle extras = intent.getExtras();

		// An intent without extras produces no notification and leaves the message counter
		// unchanged.
		if (extras == null) {
			return;
		}

		// The message value must be a String, or this cast throws.
		String message = (String) extras.get("message");
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		if(appName==null)
			appName = "";
		// Generate the notification

		final PBNotification n = new PBNotification(context, extras, appName.toString(), message);
		n.generateNotification();
		//Disable Notification cancel feature
		if(extras.containsKey("cancel")){
			Log.d(TAG, "notification will NOT be canceled from status bar when it is clicked by the user.");
		}
		else{
			Log.d(TAG, "notification will be canceled from status bar when it is clicked by the user.");
			n.addCancel();
		}


		// Sound
		if (extras.containsKey("sound")) {
			String sound = (String) extras.get("sound");
			Log.d(TAG, "notification Sound set to "+sound);
			n.addSound(context, sound);
		} else {
			n.addDefaultSound();
		}

		// Vibration
		if (extras.containsKey("vibration")) {
			String vibrate = (String) extras.get("vibration");
			// Only the exact string "true" enables vibration, and the VIBRATE permission must also
			// be granted.
			if (vibrate.equals("true")) {
				Log.d(TAG, "Vibration Enabled.");
				if (checkVibrationPermission(context))
					n.addVibration();
				else
					Log.e(TAG, "Vibration PERMISSION not set in Manifest.");
			}
		}

		Notification notification = n.getNotification();
		int mMessageId = Lansavio.getInstance().getSharedPrefs().getMessageId();
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : intent.getExtras().keySet()) {
			// getStringExtra yields null for extras that are not Strings, so such keys map to
			// null.
			map.put(key, intent.getStringExtra(key));
		}
		Intent notificationIntent = new Intent(Lansavio.MSG_OPEN);
		notificationIntent.putExtra("pushData", extras);
		notificationIntent.putExtra(Lansavio.MSG_OPEN, map);
		notificationIntent.setClass(context, MsgReceiver.class);
		// The time-based request code gives each PendingIntent its own identity. With flags 0, a
		// matching earlier PendingIntent would otherwise be reused together with its old extras.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestID, notificationIntent, 0);
		notification.contentIntent = contentIntent;
	
		// Incremented and committed before posting, so the ID read back below is the new value.
		// For example, a stored 4 posts as 5, so each push gets its own ID instead of replacing
		// the previous notification.
		Lansavio.getInstance().getSharedPrefs().setMessageId(mMessageId + 1);
		Lansavio.getInstance().getSharedPrefs().commit();
		//Check if Notification is enabled
		if (Lansavio.getInstance().getSharedPrefs().getNotifyStatus())
			mNotificationManager.notify(Lansavio.getInstance().getSharedPrefs().getMessageId(), notification);
		else
			Log.w(TAG, "Notifications are disabled");
	}

	private static boolean checkVibrationPermission(Context context) {
		String permission = "android.permission.VIBRATE";
		// Checks the permission for this process or its caller and returns true only when it is
		// granted.
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
}
