package com.lansavio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * <b>Default intent receiver that receives the clicks on Notifications</b>, send PushAnalytics, 
 * finally it will re-fire the notification with another intent of action <code>com.lansavio.MSG_OPENED</code>
 * to the intent receiver from <code>Lansavio.getInstance().getMsgReceiver()</code>
 * 
 */
public class MsgReceiver extends BroadcastReceiver {
	private static final String TAG = "MsgReceiver";

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, final Intent intent) {

		String action = intent.getAction();

		Log.d(TAG, "MSG action = " + action);

		// Only com.lansavio.MSG_OPEN is handled. Any other action is logged and then ignored.
		if (action.equals("com.lansavio.MSG_OPEN")) {

			final Bundle b = intent.getExtras();
			// This is the map of push extras that the notification builders put under this key.
			HashMap<String, String> msg = (HashMap<String, String>) b.get("com.lansavio.MSG_OPEN");
			
			// Update Push Analytics
			PBAnalytics.sendStats(context,"o", msg.get("PUSHANALYTICS"));

			// re-fire the message
			Class<?> clz = Lansavio.getInstance().getMsgReceiver();
			if (clz != null) {

				Intent i = new Intent("com.lansavio.MSG_OPENED");
				i.setClass(context, clz);
				if (intent.getExtras() != null) {
					// All extras, including the original pushData bundle and the map, are passed
					// on unchanged under the new action.
					i.putExtras(intent.getExtras());
				}
				context.sendBroadcast(i);
			}
			else {
				Log.d(TAG, "No intent receiver set, not sending com.lansavio.MSG_OPENED");
			}

		}
	}

}
