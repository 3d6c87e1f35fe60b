package com.lansavio.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

public class PBNotificationIntent {

	public Notification buildNotification(final Context context, final Bundle pushData, final String title, final String message){
		
		// This builder is used below Honeycomb. The ticker is the message and the timestamp is
		// now.
		final Notification notification = new Notification(getSmallIcon(context, pushData),message, System.currentTimeMillis() );	

		return notification;
	}
	
	/**
	 * Returns the APP icon of <code>android:icon</code> in the manifest
	 * <br/>
	 * 
	 * Or the drawable named by the <code>i</code> key of the push data
	 * 
	 * @param context <code>{@link android.content.Context}</code> instance
	 * @param pushData Push data from the server
	 * @return drawable resource id
	 */
	int getSmallIcon( final Context context, final Bundle pushData ){
		
		int mSmallIcon = context.getApplicationInfo().icon ;
		// The i key names a drawable. If it is absent or not found, the app icon from the manifest
		// is used.
		if(pushData.getString("i") !=null ){
			int rIcon = context.getResources().getIdentifier( pushData.getString("i") ,"drawable", context.getPackageName());
			if(rIcon!=0){
				mSmallIcon = rIcon;
			}
		}
		return mSmallIcon;
	}
}
