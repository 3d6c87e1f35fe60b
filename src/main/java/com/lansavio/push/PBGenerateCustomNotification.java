/*
 * Builds and posts a push notification whose body is a layout supplied by the caller.
 * PBNotification creates the base notification from the extras. Auto-cancel, sound and vibration
 * are added from keys in those extras. The layout's title, message and icon views are filled, and
 * a tap broadcasts to MsgReceiver. The notification is posted under a new ID taken from
 * Preferences.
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
import android.widget.RemoteViews;

import java.util.HashMap;

/**
 * Generate Custom Notification
 */
public class PBGenerateCustomNotification implements PBGenerate {
	
	/**
	 * Resource IDs the caller sets before generateNotification runs: the layout to inflate, the
	 * title and message text views, the image view iconId, and icondId, the drawable put into it.
	 */
	public int layout;
	public int titleId;
	public int messageId;
	public int iconId;
	public int icondId;

	@Override
	public void generateNotification(final Context context, final Intent intent, final Handler mHandler) {
		
		final  Bundle pushData = intent.getExtras();
		// With no extras there is no message, so nothing is posted.
		if ( pushData == null ) return;
		final String message = (String) pushData.get("message");

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()); //  = "App Name"
		if (contentTitle == null) contentTitle = "";
		
		////////////////////// Generating Notification ////////////////////////////////
		final PBNotification not = new PBNotification(context, pushData, contentTitle.toString(), message);
		// This must run before addCancel, addSound and addVibration, because they modify the
		// notification it creates.
		not.generateNotification();
		
		////////////////////  Add auto-cancel if not passed in the notification ///////
		if (pushData.containsKey("cancel")) {
			// Only the presence of the cancel key matters: any value, even "false", keeps the
			// notification in the status bar after a tap.
			Log.w("GCMIntentService","notification will NOT be canceled from status bar when it is clicked by the user." );
		}else{
			Log.w("GCMIntentService","notification will be canceled from status bar when it is clicked by the user." );
        	not.addCancel();
		}
		
		if(pushData.containsKey("sound")) {
			String sound = (String) pushData.get("sound");
			Log.w("GCMIntentService","notification Sound set to "+sound );
			
			not.addSound(context, sound);
		}
		if(pushData.containsKey("vibration")) {
			String vibration = (String) pushData.get("vibration");
			// Only the exact string "true" turns vibration on, and only when the app holds
			// VIBRATE.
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
		
		// Add Custom Declared Layout and Ids
		final RemoteViews contentView = new RemoteViews(context.getPackageName(), layout );
		n.contentView = contentView;
		contentView.setTextViewText(titleId, contentTitle);
		contentView.setTextViewText(messageId, message);
		contentView.setImageViewResource(iconId, icondId);
		n.contentView = contentView;
		
		// The stored counter is read, incremented and saved, and the incremented value becomes the
		// ID. A stored 4 gives ID 5 and saves 5, so each push gets its own status-bar entry.
		int notificationID = Preferences.getMessageId(context);
		
		////////////////////// Generating Intents for a new Custom Notification /////////////////
		
		HashMap<String, String> msg = new HashMap<String, String>();
		// Extras that are not strings map to null, because getStringExtra returns null for other
		// types.
		for (String key : intent.getExtras().keySet())
			msg.put(key, intent.getStringExtra(key));
		
		Intent notifyIntent = new Intent("com.lansavio.MSG_OPEN");
		notifyIntent.putExtra("pushData", pushData);
		notifyIntent.putExtra("com.lansavio.MSG_OPEN", msg );
		notifyIntent.setClass( context ,  MsgReceiver.class );
		
		// distinct request code so each notification keeps its own extras
		int requestID = (int) System.currentTimeMillis();
		
		n.contentIntent = PendingIntent.getBroadcast(context, requestID, notifyIntent, 0);
		   
		notificationID++;
		Preferences.setMessageId(context, notificationID);
		
		notificationManager.notify(notificationID, n);
	}

	/**
	 * Reports whether this process, or the process calling it, has been granted VIBRATE.
	 */
	private static boolean checkVibrationPermission( final Context context ){
		
		String permission = "android.permission.VIBRATE";
		int res = context.checkCallingOrSelfPermission(permission);
       return (res == PackageManager.PERMISSION_GRANTED);		
	}
}
