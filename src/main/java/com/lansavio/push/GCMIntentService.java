package com.lansavio.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

/**
 * <b> Broadcast Receiving Intent for the following LansaVio actions </b>
 * 
 * <br/>
 * <br/>
 * <code>com.lansavio.REG</code> - Sent to the receiver from <code>Lansavio.getInstance().getMsgReceiver()</code>
 * <br/>
 * <br/>
 * <code>com.lansavio.MSG_RECEIVE</code>
 * <br/>
 * <br/>
 * <i> <font color="red">Caution    :</font>    MSG_RECEIVE Receiver <b>should take a very short time to process</b>. If this receiver takes too long in the main thread 
 * an ANR (Application Not Responding) dialog may be shown to the user. </i>
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * The sender ID is read once, when the service is created. A null ID is passed to the base
	 * class as an empty string.
	 */
	public GCMIntentService() {

		super(Lansavio.getInstance().SenderID != null ? Lansavio.getInstance().SenderID : "");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.i(TAG, "Registered with regID = " + registrationId);

		// The registration ID goes to the app's receiver only when one is set. The server
		// registration below runs either way.
		Class<?> intentReceiverClz = Lansavio.getInstance().getMsgReceiver();
		if (intentReceiverClz != null) {
			Intent intent = new Intent("com.lansavio.REG");
			intent.putExtra("com.lansavio.REG", registrationId);
			intent.setClass(context, intentReceiverClz);
			sendBroadcast(intent);
		}

		// Register this device token with Lansavio server
		PBRegister.reg(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i(TAG, "Unregistered");

		PBRegister.unreg(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// Every extra is copied under its own key. getStringExtra yields null for an extra that is
		// not a String.
		HashMap<String, String> msg = new HashMap<String, String>();
		for (String key : intent.getExtras().keySet())
			msg.put(key, intent.getStringExtra(key));
		
		// The analytics call and the notification below run whether or not a receiver is set.
		Class<?> intentReceiverClz = Lansavio.getInstance().getMsgReceiver();
		if (intentReceiverClz != null) {
			Intent receiveIntent = new Intent("com.lansavio.MSG_RECEIVE");
			receiveIntent.putExtra("com.lansavio.MSG_RECEIVE", msg);
			receiveIntent.setClass(context, intentReceiverClz);
			sendBroadcast(receiveIntent);
		}
		
		////////////// Update Push Analytics ////////////////////////////
		PBAnalytics.sendStats(context,"r", msg.get("PUSHANALYTICS"));
		
		// Generate Normal/Custom Notification
		final PBGenerate pg = Lansavio.getInstance().getNotificationBuilder();
		pg.generateNotification(context, intent, mHandler);
	}

	@Override
	protected void onError(Context context, String errorId) {

		Log.e(TAG, "Register Error : " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class decides whether to retry; this override only logs.
		return super.onRecoverableError(context, errorId);
	}
	
	private Handler mHandler = new Handler();
}
