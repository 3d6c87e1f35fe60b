/*
 * Builds and posts a standard push notification from the extras GCM delivered. PBNotification
 * creates the base notification, and auto-cancel, sound and vibration are layered on from the
 * cancel, sound and vibration keys. A tap broadcasts com.lansavio.MSG_OPEN to MsgReceiver with
 * both the raw extras and a string map of them.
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

/**
 * Generate Normal Notification
 */
public class PBGenerateNotification implements PBGenerate {

	@Override
	public void generateNotification(final Context context, final Intent intent, final Handler mHandler) {
		
		final  Bundle pushData = intent.getExtras();
		if ( pushData == null ) return;
	
		final String message = (String) pushData.get("message");

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A null application label becomes an empty title in the next statement.
		final CharSequence contentTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()); //  = "App Name"
		
		////////////////////// Generating Notification ////////////////////////////////
		final PBNotification not = new PBNotification(context, pushData, contentTitle != null ? contentTitle.toString() : "", message);
		not.generateNotification();
		
		////////////////////  Add auto-cancel if not passed in the notification ///////
		if (pushData.containsKey("cancel")) {
			Log.w("GCMIntentService","notification will NOT be canceled from status bar when it is clicked by the user." );
		}else{
			Log.w("GCMIntentService","notification will be canceled from status bar when it is clicked by the user." );
        	// Auto-cancel is skipped whenever the cancel key is present, whatever its value.
        	not.addCancel();
		}
		
		if(pushData.containsKey("sound")) {
			String sound = (String) pushData.get("sound");
			Log.w("GCMIntentService","notification Sound set to "+sound );
			
			// "default" uses the system sound; any other value names a raw resource and is ignored
			// if no such resource exists.
			not.addSound(context, sound);
		}
		if(pushData.containsKey("vibration")) {
			String vibration = (String) pushData.get("vibration");
			if(vibration.equals("true")){
				Log.w("GCMIntentService","Vibration Enabled." );
				if(checkVibrationPermission(context)){
					not.addVibration();
				}else{
					Log.e("GCMIntentService","Vibration PERMISSION not set in Manifest.");
				}
			}
			
		}
		final Notification n = not.getNotification();
		// The ID posted is the stored counter plus one, and that value is saved back. A stored 7
		// posts ID 8 and saves 8, so earlier notifications are not replaced.
		int notificationID = Preferences.getMessageId(context);
		////////////////////// Generating Intents for The Notification ///////////////////
		HashMap<String, String> msg = new HashMap<String, String>();
		for (String key : intent.getExtras().keySet())
			msg.put( key, intent.getStringExtra(key));
		
		
		Intent notifyIntent = new Intent("com.lansavio.MSG_OPEN");
		
		notifyIntent.putExtra("pushData", pushData);
		notifyIntent.putExtra("com.lansavio.MSG_OPEN", msg);
		notifyIntent.setClass(context, MsgReceiver.class);
		
		// The request code changes with the clock, so getBroadcast with flags 0 creates a new
		// PendingIntent carrying this push's extras instead of matching an earlier one. The
		// millisecond count is cast to int.
		int requestID = (int) System.currentTimeMillis();
		
		n.contentIntent = PendingIntent.getBroadcast(context, requestID, notifyIntent, 0);
		   
		notificationID++;
		Preferences.setMessageId(context, notificationID);
		
		notificationManager.notify(notificationID, n);
	}

	/**
	 * True only when VIBRATE is granted to this app or its caller.
	 */
	private static boolean checkVibrationPermission( final Context context ){
		
		String permission = "android.permission.VIBRATE";
		int res = context.checkCallingOrSelfPermission(permission);
       return (res == PackageManager.PERMISSION_GRANTED);		
	}
}
