package com.lansavio.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * Builds the notification from Honeycomb on, with the small icon rule of PBNotificationIntent.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PBNotificationBuilder extends PBNotificationIntent {

	@Override
	public Notification buildNotification(final Context context, final Bundle pushData, final String title, final String message){
		
		// The ticker is the message and the timestamp is now.
		return new Notification.Builder(context)
				.setSmallIcon(getSmallIcon(context, pushData))
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.getNotification();
	}
}
