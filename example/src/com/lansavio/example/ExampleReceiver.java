/*
 * Handles the REG, MSG_RECEIVE and MSG_OPENED Lansavio actions and logs each under TAG. ExampleRun
 * prints these log lines. For MSG_OPENED it also starts PBMsg as a new activity, carrying the
 * broadcast's extras.
 */
package com.lansavio.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lansavio.push.Lansavio;
import com.lansavio.push.PBMsg;

/**
 * The example app's receiver: it logs what Lansavio sends it and opens the message of a tapped
 * notification through PBMsg.
 */
public class ExampleReceiver extends BroadcastReceiver {

	/**
	 * ExampleRun reads the log entries under this tag.
	 */
	static final String TAG = "ExampleReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Lansavio.REG.equals(action)) {
			Log.i(TAG, action + ": registration id " + intent.getStringExtra(Lansavio.REG));
		} else if (Lansavio.MSG_RECEIVE.equals(action)) {
			Log.i(TAG, action + ": " + intent.getSerializableExtra(Lansavio.MSG_RECEIVE));
		} else if (Lansavio.MSG_OPENED.equals(action)) {
			Log.i(TAG, action + ": " + intent.getSerializableExtra(Lansavio.MSG_OPEN));
			Intent msg = new Intent(context, PBMsg.class);
			// Copies every extra, so PBMsg receives the pushData bundle that the open broadcast
			// carries.
			msg.putExtras(intent.getExtras());
			// Starting an activity from a receiver's context, which is not an activity, requires a
			// new task.
			msg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(msg);
		}
	}
}
