/*
 * Wraps one android.app.Notification built from push data and lets callers adjust it before
 * posting. generateNotification must run first: addSound, addVibration, addCancel and
 * getNotification all use mNotification, which stays null until that call. The builder is chosen
 * by API level, and default lights are always enabled.
 */
package com.lansavio.push;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * <b> Generate Notification from it's data</b>
 * 
 */
public class PBNotification {
	
	private static final String TAG = "PBNotification";
	
    private Notification mNotification;
    
    private Context mContext;
    
    private Bundle mData;
    
    private String mAppName;
    
    private String mMessage;
    
    /**
     * title is the app name and message the push text.
     */
    public PBNotification(Context context, Bundle data, String title, String message)
    {
    	mContext = context;
    	mData = data;
    	mAppName = title;
    	mMessage = message;
    }
    
    public void generateNotification() {
    	// If the app defines a string resource named new_push_message, its text becomes the
    	// ticker; otherwise the push message is the ticker. The content text is the message in
    	// both cases.
    	int rText = getContext().getResources().getIdentifier("new_push_message", "string", getContext().getPackageName());
    	if (rText !=0) {
    		String tickerName = getContext().getString(rText);
    		
    		mNotification = generateNotificationInner(getContext(), getData(), mAppName, tickerName);
    	}
    	else {
    		mNotification = generateNotificationInner(getContext(), getData(), mAppName, mMessage);
    	}
    }
    
	/**
	 * Generates the Notification depending on the current API
	 * @param context
	 * @param title
	 * @param message
	 * @return <code>{@link android.app.Notification}</code> instance
	 */
    Notification generateNotificationInner(final Context context, final Bundle pushData, final String title, final String message){
    	int currentapiVersion = Build.VERSION.SDK_INT;
    	Log.w(TAG,"Current API version : "+currentapiVersion);
    	
    	Notification notification;
        // HONEYCOMB and later use PBNotificationBuilder; older releases build the notification
        // through PBNotificationIntent.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
            notification = new PBNotificationBuilder().buildNotification(context, pushData, title, message);
         } else{
        	 notification = new PBNotificationIntent().buildNotification(context, pushData, title, message);
         }
    	// OR keeps any defaults the builder already set and adds lights to them.
    	notification.defaults |= Notification.DEFAULT_LIGHTS; 
		// The content text is always the push message from getMessage, and title is the app name.
		notification.setLatestEventInfo(context, title, getMessage(), notification.contentIntent);
		
        return notification;
    }

    public void addSound(final Context context, final String sound) {
		// "default" turns on the system sound. Any other name is looked up as a raw resource and,
		// when found, played from an android.resource URI made of the package name and resource
		// ID. An unknown name leaves the sound unchanged.
		if (sound.equals("default")) {
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}
    	else
    	{
			int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
			
			if (soundId != 0) {
				mNotification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
			}
    	}
	}

	public void addVibration() {
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
	}
    
	public void addCancel() {
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}
	
	public Notification getNotification() {
		return mNotification;
	}
	
	/*
	 * @return the context
	 */
	protected Context getContext() {
		return mContext;
	}

	/*
	 * @return Data
	 */
	protected Bundle getData() {
		return mData;
	}

	/*
	 * @return the message
	 */
	protected String getMessage() {
		return mMessage;
	}
}
