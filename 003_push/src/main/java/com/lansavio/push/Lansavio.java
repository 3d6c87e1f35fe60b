/*
 * Singleton that sets up GCM push for the app and talks to the LansaVio server. initPB, or init,
 * which also registers, must run before the other calls: it stores the application context, reads
 * sender id, app id and log level from the settings loader, creates the preferences and
 * notification builder, and checks the device. Registration goes to GCMRegistrar when no
 * registration id is stored, or straight to the server through PBAsyncTask when GCM has an id the
 * server has not recorded. Location, alias, tag, untag and open reports each build a list of
 * name/value pairs on an AsyncTask and post it through PBServer.setField. Each of them only logs a
 * line and sends nothing while no registration id exists.
 */
package com.lansavio.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;

import com.lansavio.google.gcm.GCMRegistrar;
import com.lansavio.push.Device.DeviceInfo;
import com.lansavio.push.utils.Log;
import com.lansavio.push.utils.Logger;
import com.lansavio.push.utils.OpenUDID_manager;
import com.lansavio.push.utils.PBAsyncTask;
import com.lansavio.push.utils.PBPrefs;
import com.lansavio.push.utils.PBServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared entry point for LansaVio registration and device field updates. Every server request runs
 * on an AsyncTask.
 */
public class Lansavio implements PBAsyncTask.RegTaskCompleteListener
{

	/*
	 * Public constants
	 */
	public static final String REG = "com.lansavio.REG";
	public static final String UNREG = "com.lansavio.UNREG";
	public static final String MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
	public static final String MSG_OPEN = "com.lansavio.MSG_OPEN";
	public static final String MSG_OPENED = "com.lansavio.MSG_OPENED";

	/*
	 * Instance fields
	 */
	public Context mContext, appContext;
	public int message_id = 1001;
	/**
	 * The one shared instance, created lazily under the class lock by sharedInstance or
	 * getInstance, which behave the same.
	 */
	private static Lansavio mLansavio;
	/**
	 * appId and senderId are filled by loadSettings and keep their earlier value when the settings
	 * loader has no entry for them.
	 */
	public volatile String appId;
	public PBPrefs mSharedPrefs;
	private Logger mLogger; // Logger
	volatile String senderId; // GCM sender ID

	private PBGenerate notificationBuilder;
	/**
	 * registerOnLansaVio and unRegisterTask start no task while this is non-null.
	 */
	private PBAsyncTask mRegisterTask = null;

	private SettingsLoader mParameterFetcher; // Used to fetch the parameters that we need
	

	/**
	 * Each task field below holds its running task and is cleared in that task's onPostExecute.
	 * Only mUnRegisterTask is checked before a new task starts, so the others can be replaced by a
	 * new call while an older task is still running.
	 */
	private AsyncTask<Void, Void, Void> mUnRegisterTask = null;

	private AsyncTask<Void, Void, Void> mAliasTask = null;

	private AsyncTask<Void, Void, Void> mGeoTask = null ;

	private AsyncTask<Void, Void, Void> mOpenTask = null ;

	private AsyncTask<Void, Void, Void> mTagTask = null;

	private AsyncTask<Void, Void, Void> mUnTagTask = null;
	private Class<? extends BroadcastReceiver> intentReceiver;
	public static Lansavio sharedInstance() {
		// Locking on the class object stops two threads from each creating an instance.
		synchronized (Lansavio.class) {
				if (mLansavio == null) {
					mLansavio = new Lansavio();
				}
		
			return mLansavio;
		}
	}
	
	public static Lansavio getInstance()  {
		synchronized (Lansavio.class) {
			if (mLansavio == null) {
			mLansavio = new Lansavio();
			}
			return mLansavio;
		}
	}

	private Lansavio () {
		// A default PBLogger is set here, so getLogger never returns null before initPB;
		// loadSettings may change its level later.
		mLogger = new PBLogger();
	}
	
	// Same setup as initPB, followed by registration
	public void init (Context ctx){
		initPB(ctx);
		register();
	}
	
	public void initPB (Context ctx) {
		// setContext must run first because loadSettings, the preferences and every later call use
		// mContext.
		setContext(ctx, new PBSettingsImp(ctx));
		mSharedPrefs = new PBPrefs(ctx);
		Log.i("LansaVio Library v2.0.4alpha");
		// This runs after loadSettings, so the configured log level decides, through isDev,
		// whether check also validates the manifest.
		check(ctx);
		// This replaces any builder set earlier through setNotificationBuilder, so a custom
		// builder has to be set after initPB.
		mLansavio.notificationBuilder  = new PBGenerateNotification();
		OpenUDID_manager.sync(mContext);
	}

	/**
	 * With push disabled this does nothing. An empty id starts GCM registration. A known id is
	 * only sent to LansaVio when GCM does not mark it as registered on the server.
	 */
	private void internalRegister () {
		String regId = regID();
		if(isPushEnabled()) {
			// An empty registration id means GCM has not given this device an id yet.
			if (regId.equals("")) {
				// This only asks GCM for an id using senderId from the settings; it does not start
				// the server registration.
				GCMRegistrar.register(mContext, senderId);
			} else {
				// The device is already registered on GCM but is it registered on our server?
				if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
					String _regId = regId;
					registerOnLansaVio(_regId);
				}
			}

		}
	}
	
	private void registerOnLansaVio(String regId) {
		// No new request starts while a registration task is held or while push is disabled in the
		// preferences.
		if (mRegisterTask == null && isPushEnabled()){
			
				// Build the list of Device Info parameters
				List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
				list_params.add(Pair.create("token", regId));
				list_params.add(Pair.create("platform", "1")); // Register platform as 1 (Android)
				list_params.add(Pair.create("carrier", DeviceInfo.getCarrier(mContext)));
				list_params.add(Pair.create("osVersion", DeviceInfo.getOSVersion()));
				list_params.add(Pair.create("udid", DeviceInfo.getUDID()));
				list_params.add(Pair.create("device", DeviceInfo.getDevice()));
				list_params.add(Pair.create("resolution", DeviceInfo.getResolution(mContext)));
				list_params.add(Pair.create("locale", DeviceInfo.getLocale()));
				list_params.add(Pair.create("lib", "2.0.4alpha"));
				list_params.add(Pair.create("locale", DeviceInfo.getLocale()));
				list_params.add(Pair.create("country", DeviceInfo.getMCC(mContext)));
				// The alias and tag come from the preferences saved by register(alias, tag). When
				// either is null, that field is left out of the request.
				if (mSharedPrefs.RegAlias() != null){
					list_params.add(Pair.create("alias", mSharedPrefs.RegAlias()));
				}
				if (mSharedPrefs.RegTag() != null){
					list_params.add(Pair.create("tag", mSharedPrefs.RegTag()));
				}
				
			// this is passed as the completion listener, and execute runs the request off the UI
			// thread.
			mRegisterTask = new PBAsyncTask(this, mContext, list_params);
			mRegisterTask.execute(null, null, null);
		}
	}
	
	private void unRegisterTask(){
		// Unregistering waits while a registration task is held or another unregister is running.
		if (mRegisterTask == null && mUnRegisterTask == null) {
		
			final String regId = GCMRegistrar.getRegistrationId(mContext);
			// With no GCM id there is nothing to remove, so no task is created.
			if (!regId.equals("")) {
		
				mUnRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Build the list of Device Info parameters
						List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
						list_params.add(Pair.create("token", regId));
						list_params.add(Pair.create("platform", "1"));
						
						// When this returns false, the GCM id stays stored, so a later unRegister
						// can try again with the same token.
						boolean unregistered = PBServer.unregister(mContext, list_params);
		
						// Unregister from GCM only once the server has unregistered the device
						if (unregistered) {
							GCMRegistrar.unregister(mContext);
						} 
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// onPostExecute runs on the UI thread, so the next unRegister sees the
						// cleared field.
						mUnRegisterTask = null;
					}
		
				};
				mUnRegisterTask.execute(null, null, null);
		
			}
		}
		}

	
	
	
	public void register () {
		internalRegister();
	}
	/**
	 * A null alias or tag keeps the stored value. The values are saved before registering so
	 * registerOnLansaVio can send them.
	 */
	public void register (String alias,String tag ) {
		if (alias != null){
			mSharedPrefs.setRegAlias(alias);
		}
		if (tag != null) {
			mSharedPrefs.setRegTag(tag);
		}
		internalRegister();
		
	}

	public void unRegister() {
		unRegisterTask();
	}

	private void check(Context ctx) {
		GCMRegistrar.checkDevice(ctx);
		// isDev depends on the log level loaded from the settings.
		if (isDev()) {
			GCMRegistrar.checkManifestFile(ctx);
		}
	}
	
	public Class<?> CustomHandler() {
		return intentReceiver;
	}

	public void setCustomHandler(Class<? extends BroadcastReceiver> paramClass) {
		// The receiver has to be declared in the manifest of this app's own package. If it is not,
		// the earlier handler is kept and only an error is logged.
		ComponentName localComponentName = new ComponentName(mContext.getPackageName(), paramClass.getName());
		try {
			mContext.getPackageManager().getReceiverInfo(localComponentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			Log.e("AndroidManifest.xml missing required receiver: " + paramClass.getCanonicalName());
			return;
		}
		intentReceiver = paramClass;
	}

	/*
	 * Private methods Help set up the class
	 */
	private void loadSettings() {
		// Each setting is optional: a missing key, or a log level that names no Logger.LogLevel
		// constant, leaves the current value as it is.
		String logLevelString = mParameterFetcher.getString("pb_logLevel");
		if (logLevelString != null) {
			Logger.LogLevel logLevel = getLogLevelFromString(logLevelString);
			if (logLevel != null) {
				mLansavio.getLogger().setLevel(logLevel);
			}
		}

		// Try to fetch the GCM Sender ID from parameters list
		String sender_id = mParameterFetcher.getString("pb_senderid");
		if (sender_id != null) {
			mLansavio.senderId = sender_id;
		}
		
		String app_id = mParameterFetcher.getString("pb_appid");
		if( app_id != null ) {
			mLansavio.appId = app_id;
		}
	}

	private void setContext(Context ctx, SettingsLoader loader) {
		if (ctx == null) {
			Log.e("Context cannot be null");
		}
		
		// Both fields hold the application context, so the long-lived singleton does not keep a
		// passed Activity alive.
		mContext = appContext = ctx.getApplicationContext();
		mParameterFetcher = loader;

		loadSettings();
	}

	private Logger.LogLevel getLogLevelFromString(String logLevelString) {
		try {
			// The string is upper-cased before valueOf, so "warn" matches WARN. A string that
			// names no constant gives null, which the caller ignores.
			return Logger.LogLevel.valueOf(logLevelString.toUpperCase(Locale.getDefault()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/*
	 * Logger getter & setter
	 */
	public Logger getLogger() {
		return mLogger;
	}

	public void setLogger(Logger logger) {
		mLogger = logger;
	}

	/*
	 * Analytics methods
	 */

	public void analyticsEnabled(boolean status) {
		mSharedPrefs.setAnalyticsEnabled(status);
	}

	/*
	 * Notification builder getter & setter
	 */
	public PBGenerate NotificationBuilder() {
		return notificationBuilder;
	}

	public void setNotificationBuilder(PBGenerate paramPushNotificationBuilder) {
		notificationBuilder = paramPushNotificationBuilder;
	}
	

	/**
	 * The coordinates are sent as decimal strings, so a latitude of 52.5 is sent as "52.5". The
	 * token is read again inside the background task.
	 */
	public void sendLocation ( final  Context context,  Location mLocation) {
		if(!regID().equals("")){
		final Location  location = mLocation;
			mGeoTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Build the list of Device Info parameters
				List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
				list_params.add(Pair.create("token", regID()));
				list_params.add(Pair.create("platform", "1"));
				list_params.add(Pair.create("lat", String.valueOf(location.getLatitude())));
				list_params.add(Pair.create("lng", String.valueOf(location.getLongitude())));
				
				PBServer.setField(mContext, "geo", list_params);
				
				return null;
			}
			@Override
      		 protected void onPostExecute(Void result) {
			  mGeoTask = null;
		  	}
	  	};
	  mGeoTask.execute(null, null, null);
		} else {
			Log.i("Device is not registered with LansaVio.");
		}
	}

	/**
	 * The alias is only sent to the server and is not saved in the preferences. A later
	 * registration therefore still sends the alias stored by register(alias, tag).
	 */
	public void setAlias(final Context context, final String alias) {
		if(!regID().equals("")){
			mAliasTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Build the list of Device Info parameters
					List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
					list_params.add(Pair.create("token", regID()));
					list_params.add(Pair.create("platform", "1"));
					list_params.add(Pair.create("alias", alias));
					
					PBServer.setField(mContext, "alias", list_params);
					
					return null;
				}
				@Override
      			protected void onPostExecute(Void result) {
        		mAliasTask = null;
		  		}
					};
			mAliasTask.execute(null, null, null);
		} else {
			Log.i("Device is not registered with LansaVio.");
		}
    }
	  
	/**
	 * A non-null alias takes the place of the token in the request. For tag "news" with alias
	 * null, the request holds tag, token and platform.
	 */
	public void tag (final Context context, final String tag, final String alias) {
		if(!regID().equals("")){
				mTagTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Build the list of Device Info parameters
					List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
                    list_params.add(Pair.create("tag", tag));
					if (alias != null){
					list_params.add(Pair.create("alias", alias));
					} else {
					list_params.add(Pair.create("token",regID()));
					}
					list_params.add(Pair.create("platform", "1"));
					
					PBServer.setField(mContext, "tag", list_params);
					
					return null;
				}
				@Override
      			protected void onPostExecute(Void result) {
        		mTagTask = null;
	  		}
		    };
		mTagTask.execute(null, null, null);
		} else {
			Log.i("Device is not registered with LansaVio.");
		}
	}
    
	/**
	 * The request has the same fields as in tag but is posted to "tag/del".
	 */
	public void untag (final Context context, final String tag, final String alias) {
		if(!regID().equals("")){
			mUnTagTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Build the list of Device Info parameters
				List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
				list_params.add(Pair.create("tag", tag));
				if (alias != null){
				list_params.add(Pair.create("alias", alias));
				} else {
				list_params.add(Pair.create("token",regID()));
				}
				list_params.add(Pair.create("platform", "1"));
				
				PBServer.setField(mContext, "tag/del", list_params);
				
				return null;
			}
			@Override
      		protected void onPostExecute(Void result) {
        	mUnTagTask = null;
	  		}
		};
		mUnTagTask.execute(null, null, null);
		} else {
			Log.i("Device is not registered with LansaVio.");
		}
	}
    
	/**
	 * No token is sent here. The aid field is left out when pushID is null, and the request is
	 * still sent.
	 */
	public void reportPushOpened(final  Context context,final String pushID) {
		if(!regID().equals("")){
			mOpenTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Build the list of Device Info parameters
				List<Pair<String, String>> list_params = new ArrayList<Pair<String, String>>();
				list_params.add(Pair.create("platform", "1"));
				if (pushID != null) {
				list_params.add(Pair.create("aid", pushID));
				}
				
				PBServer.setField(mContext, "stats", list_params);
				
				return null;
			}
			@Override
      		protected void onPostExecute(Void result) {
       		 mOpenTask = null;
	  		}
		};
		mOpenTask.execute(null, null, null);
		} else {
			Log.i("Device is not registered with LansaVio.");
		}
	}

	/*
	 * Helpers
	 */
	public boolean isDev() {
		// True when the current level's ordinal is below 5, that is, one of the first five
		// Logger.LogLevel constants.
		return mLogger.getLevel().ordinal() < 5;
	}

	/*
	 * Device Info function
	 */

	public String regID() {
		// Every "registered" check in this class compares this value with the empty string.
		return GCMRegistrar.getRegistrationId(mContext);
	}

	public boolean isPushEnabled() {
		return mSharedPrefs.isPushEnabled();
	}

	public void setPushEnabled(boolean status) {
		// The flag is stored first so that internalRegister's isPushEnabled check sees the new
		// value. With false, unRegister runs whatever the stored GCM state is.
		mSharedPrefs.setPushEnabled(status);
		if (status){
			register();
		} else {
			unRegister();
		}
	}

	public boolean isNotificationEnabled() {
		return mSharedPrefs.isNotificationEnabled();
	}

	public void setNotificationEnabled(boolean status) {
		mSharedPrefs.setNotificationEnabled(status);
	}

    /**
     * The methods from here to getNotifyStatus forward to the methods above under other names.
     */
    public void setMsgReceiver(Class<? extends BroadcastReceiver> paramClass) {
	 setCustomHandler(paramClass);
	}
    public void unregister() {
        unRegister();
    }
	public Boolean regStatus(){
		return isPushEnabled();
	}
	public void setRegStatus(boolean status) {
		setPushEnabled(status);
	}

	public void setNotifyStatus(Boolean status) {
		setNotificationEnabled(status);
	}

	public Boolean getNotifyStatus(){
		return isNotificationEnabled();
	}

	/**
	 * The completion callback of the listener passed to PBAsyncTask; it takes no action.
	 */
	@Override
	public void onTaskComplete() {
	}

}
