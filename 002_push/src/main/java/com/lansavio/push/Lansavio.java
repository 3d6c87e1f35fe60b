/*
 * Keeps one shared client that registers the device with GCM and with the push server at API_URL,
 * then sends tag, alias, location and stats updates there. init must run first, because it creates
 * the PBSharedPreferences that nearly every method reads. That store holds the registration ID,
 * the registration and notification switches, and the sender and application IDs. Each server call
 * builds a list of name/value pairs and goes through executeRequest. executeRequest starts a
 * PBRequestTask, which reports back to this object through PBSuccess or PBError.
 */
package com.lansavio.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gcm.GCMRegistrar;
import com.lansavio.push.Device.DeviceInfo;
import com.lansavio.push.Tasks.PBRequestTask;
import com.lansavio.push.Tasks.PBTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

public class Lansavio implements PBTaskListener {
	public final String SDK_VERSION = "1.3.1beta";
	private static final String TAG = "PB";
	public static final String API_URL = "https://api.lansavio.com/";
	/**
	 * Created eagerly, so every static and instance path shares this one object, and its fields
	 * are filled in only by init.
	 */
	private static final Lansavio instance = new Lansavio();
	private PBSharedPreferences mSharedPrefs;

	public static Lansavio getInstance() {
		return instance;
	}

	/** AndroidManifest.xml **/

	/**
	 * Intent actions, e.g. for receiver filters in AndroidManifest.xml.
	 * Use com.lansavio.push.MsgReceiver for the default receiver.
	 **/
	public static final String REG = "com.lansavio.REG";
	public static final String REG_ERR = "com.lansavio.REG_ERR";
	public static final String UNREG = "com.lansavio.UNREG";
	public static final String UNREG_ERR = "com.lansavio.UNREG_ERR";
	public static final String MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
	// com.lansavio.push.MsgReceiver
	public static final String MSG_OPEN = "com.lansavio.MSG_OPEN";
	public static final String MSG_OPENED = "com.lansavio.MSG_OPENED";

	/* LansaVio App Inforamtion */

	private volatile String ApplicationID;
	/**
	 * Left package-visible rather than private, so other classes in this package can read the
	 * sender ID directly.
	 */
	volatile String SenderID;

	/* Receiver Class */

	private Class<? extends BroadcastReceiver> intentReceiver;

	public Context appContext;
	private Bundle appBundle;

	private PBGenerate notificationBuilder;

	/**
	 * Synchronized on the class so that two init calls cannot interleave their field writes; it
	 * ends by calling regsiter with the given context.
	 */
	public static synchronized void init(Context context, String senderID, String appID) {

        // Sync OpenUDID
        OpenUDID_manager.sync(context);
        getInstance().mSharedPrefs = new PBSharedPreferences(context);
		getInstance().checkNotNull(context, "context");
		// Keeps the application context, not the caller's, so a long-lived singleton holds no
		// Activity; setMsgReceiver and onPush depend on this being set.
		getInstance().appContext = context.getApplicationContext();
		getInstance().ApplicationID = appID;
		getInstance().SenderID = senderID;
		// Notification Builder
		getInstance().notificationBuilder = new PBGenerateNotification();
		
		// Register Push Notifications 
		getInstance().regsiter(context);

	}

	/**
	 * Throws through checkNotNull when init has not supplied both IDs.
	 */
	public void regsiter(Context ctx) {

		checkNotNull(ApplicationID, "ApplicationID");
		checkNotNull(SenderID, "SenderID");
		// Register with GCM if not registered
		GCMRegistrar.checkDevice(ctx);
		GCMRegistrar.checkManifest(ctx);
		// Registers only when no registration ID is stored (regID turns an empty one into null)
		// and the stored registration switch is on, so calling this again after success does
		// nothing.
		if (regID() == null && getSharedPrefs().getRegStatus()) {
			// Register in GCM
			GCMRegistrar.register(ctx, SenderID);
			getSharedPrefs().setSenderId(SenderID);
			getSharedPrefs().setApplicationId(ApplicationID);
			getSharedPrefs().commit();
		} else if (getSharedPrefs().getRegStatus())
			Log.d(TAG, "Device is registered already.");
		else
			Log.d(TAG, "Device will not try to register with LansaVio and GCM.");
	}

	public void unregister(Context ctx) {
		// Requires a stored, non-empty registration ID; otherwise only a log line is written.
		if (getSharedPrefs().getRegistrationID() != null && !getSharedPrefs().getRegistrationID().isEmpty()) {
			// delete device from GCM
			GCMRegistrar.unregister(ctx);
			// delete device from LansaVio
			unRegisterFromLansavio(ctx, getSharedPrefs().getRegistrationID());
			Log.d(TAG, "NULL NULL" + getSharedPrefs().getRegistrationID());
			getSharedPrefs().setRegistrationID(null);
			getSharedPrefs().commit();
		} else
			Log.d(TAG, "Device is not registered already, can't unregister it.");
	}

	/**
	 * Sends the regId argument as the token, but executeRequest still sends nothing unless a
	 * registration ID is already stored.
	 */
	public void registerOnLansavio(Context ctx, String regId) {
		List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
		list_params.add(Pair.create("token", regId));
		list_params.add(Pair.create("platform", "1"));
		list_params.add(Pair.create("udid", DeviceInfo.getUDID()));
		list_params.add(Pair.create("carrier", DeviceInfo.getCarrier(ctx)));
		list_params.add(Pair.create("osVersion", DeviceInfo.getOSVersion()));
		list_params.add(Pair.create("device", DeviceInfo.getDevice()));
		list_params.add(Pair.create("resolution", DeviceInfo.getResolution(ctx)));
		list_params.add(Pair.create("locale", DeviceInfo.getLocale()));
		list_params.add(Pair.create("lib", getSDKversion()));
		list_params.add(Pair.create("locale", DeviceInfo.getLocale()));
		list_params.add(Pair.create("country", DeviceInfo.getMCC(ctx)));
		executeRequest(ctx, list_params, "deviceToken", "PUT");
	}

	public void unRegisterFromLansavio(Context ctx, String regId) {
		List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
		list_params.add(Pair.create("token", regId));
		list_params.add(Pair.create("platform", "1"));
		executeRequest(ctx, list_params, "deviceToken/del", "PUT");
	}

	public void tag(Context ctx, String tagName, String Alias) {
		// The request targets the alias when one is given, and otherwise the stored token; the
		// untag method below uses the same rule with the tag/del path.
		if (regID() != null) {
			List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
			list_params.add(Pair.create("tag", tagName));
			if (Alias != null)
				list_params.add(Pair.create("alias", Alias));
			else
				list_params.add(Pair.create("token", getSharedPrefs().getRegistrationID()));
			list_params.add(Pair.create("platform", "1"));
			executeRequest(ctx, list_params, "tag", "PUT");
		} else
			Log.d(TAG, "Device is not registered with LansaVio.");
	}

	public void untag(Context ctx, String tagName, String Alias) {
		if (regID() != null) {
			List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
			list_params.add(Pair.create("tag", tagName));
			if (Alias != null)
				list_params.add(Pair.create("alias", Alias));
			else
				list_params.add(Pair.create("token", getSharedPrefs().getRegistrationID()));
			list_params.add(Pair.create("platform", "1"));
			executeRequest(ctx, list_params, "tag/del", "PUT");
		} else
			Log.d(TAG, "Device is not registered with LansaVio.");
	}

	public void setAlias(Context ctx, String Alias) {
		if (regID() != null) {
			List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
			list_params.add(Pair.create("token", getSharedPrefs().getRegistrationID()));
			list_params.add(Pair.create("platform", "1"));
			list_params.add(Pair.create("alias", Alias));
			executeRequest(ctx, list_params, "alias", "PUT");
		} else
			Log.d(TAG, "Device is not registered with LansaVio.");
	}

	/**
	 * The coordinates are sent as their decimal string form, for example a latitude of 52.5
	 * becomes "52.5".
	 */
	public void sendLocation(Context ctx, Location loc) {
		if (regID() != null) {
			List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
			list_params.add(Pair.create("token", getSharedPrefs().getRegistrationID()));
			list_params.add(Pair.create("platform", "1"));
			list_params.add(Pair.create("lat", String.valueOf(loc.getLatitude())));
			list_params.add(Pair.create("lng", String.valueOf(loc.getLongitude())));
			executeRequest(ctx, list_params, "geo", "PUT");
		} else
			Log.d(TAG, "Device is not registered with LansaVio.");
	}

	public void sendStatsToServer(Context ctx, String Stats, String aid) {
		if (regID() != null) {
			List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
			list_params.add(Pair.create("token", getSharedPrefs().getRegistrationID()));
			list_params.add(Pair.create("platform", "1"));
			list_params.add(Pair.create("stats", Stats));
			// The aid pair is added only when it is non-null; the stats value itself is sent even
			// when null.
			if (aid != null)
				list_params.add(Pair.create("aid", aid));
			executeRequest(ctx, list_params, "stats", "PUT");
		} else
			Log.d(TAG, "Device is not registered with LansaVio.");
	}

	/**
	 * Fire-and-forget: the task runs asynchronously, and its outcome reaches only the log, through
	 * PBSuccess or PBError. An empty stored ID passes this null check, unlike regID.
	 */
	private void executeRequest(Context ctx, List<Pair<String, String>> list_params, String Widget, String method) {
		if (getSharedPrefs().getRegistrationID() != null) {
			PBRequestTask task;
			task = new PBRequestTask(ctx, this, Widget, method, list_params,getSharedPrefs());
			task.execute();
		}
	}

	/**
	 * Stores the push data bundle if the activity was opened from a push.
	 */
	boolean onPush(Activity source) {
		// The pushData extra is the bundle that PBGenerateNotification attaches to the
		// notification's intent.
		Bundle data = source.getIntent().getBundleExtra("pushData");
		// Returns false when the activity was not opened from a push, or when init never set
		// appContext.
		if (data == null || appContext == null)
			return false;
		appBundle = data;
		JSONObject obj = new JSONObject();
		try {
			obj.put("message", data.get("message"));
		} catch (JSONException e) {
		}
		return true;
	}

	/** Utils **/
	private void checkNotNull(Object reference, String name) {
		// The message asks for the named constant to be set.
		if (reference == null) {
			throw new NullPointerException(String.format("Please set the %1$s constant and recompile the app.", name));
		}
	}

	@Override
	public void PBSuccess() {
		Log.d(TAG, "LansaVio Request successful!");
	}

	@Override
	public void PBError(String error) {
		Log.e(TAG, "LansaVio Request Error :" + error);
	}

	public PBGenerate getNotificationBuilder() {
		return notificationBuilder;
	}

	public void setNotificationBuilder(PBGenerate notfication) {
		this.notificationBuilder = notfication;
	}

	/** Receiver */
	public Class<?> getMsgReceiver() {
		return intentReceiver;
	}

	/** Set up by Developer */
	public void setMsgReceiver(Class<? extends BroadcastReceiver> intentReceiver) {

		ComponentName compName = new ComponentName(getInstance().appContext.getPackageName(),
				intentReceiver.getName());
		try {
			getInstance().appContext.getPackageManager().getReceiverInfo(compName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "AndroidManifest.xml missing required receiver: " + intentReceiver.getCanonicalName());
			return;
		}
		this.intentReceiver = intentReceiver;
	}

	public String getSDKversion() {

		return SDK_VERSION;
	}

	public PBSharedPreferences getSharedPrefs() {
		return mSharedPrefs;
	}

	/**
	 * Treats empty and missing IDs alike, for example a stored "" is returned as null, which is
	 * why callers test only for null.
	 */
	public String regID() {
	    String regis = getSharedPrefs().getRegistrationID();
		if( regis == null || regis.isEmpty() )
	        regis = null;
	    return regis;
	}

	public Boolean regStatus() {
		return getSharedPrefs().getRegStatus();
	}

	public Boolean notifyStatus() {
		return getSharedPrefs().getNotifyStatus();
	}

	/**
	 * Each setter commits at once, so the value persists before the call returns.
	 */
	public void setNotifyStatus(Boolean notify) {
	    getSharedPrefs().setNotifyStatus(notify);
	    getSharedPrefs().commit();
	}

	/**
	 * Setting false makes later regsiter calls skip GCM registration.
	 */
	public void setRegStatus(Boolean reg) {
	    getSharedPrefs().setRegStatus(reg);
	    getSharedPrefs().commit();
	}

	public Context getAppContext() {
		return appContext;
	}

}
