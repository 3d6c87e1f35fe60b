package com.lansavio.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.Date;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main entry point of the Lansavio plugin.
 */
public class Lansavio {

  /**
   * The singleton is created eagerly, but appContext stays null until init runs, so setMsgReceiver
   * throws NullPointerException before init.
   */
  private static final Lansavio instance = new Lansavio();

  /**
   * The Lansavio API URL.
   */
  public static final String API_URL = "https://api.lansavio.com";
  private volatile String ApplicationID;
  volatile String SenderID;
  private Bundle appBundle;
  public Context appContext;
  private static final String TAG = "Lansavio";

  public static final String REG = "com.lansavio.REG";
  public static final String REG_ERR = "com.lansavio.REG_ERR";
  public static final String UNREG = "com.lansavio.UNREG";
  public static final String UNREG_ERR = "com.lansavio.UNREG_ERR";
  public static final String MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
  public static final String MSG_OPEN = "com.lansavio.MSG_OPEN";
  public static final String MSG_OPENED = "com.lansavio.MSG_OPENED";
  /**
   * The receiver class used as a callback for push messages.
   */
  private Class<? extends BroadcastReceiver> intentReceiver;

  /**
   * @return The current context
   */
  Context getAppContext() {
    return appContext;
  }

  /**
   * Gets an instance of Lansavio.
   * 
   * @return an instance of Lansavio.
   */
  public static Lansavio getInstance() {
    return instance;
  }

  /**
   * gets the SDK version
   * 
   * @return SDK version string
   */
  public static String getSDKVersion() {
    return "1.0";
  }

  private final static Object mSyncObj = new Object();
  private static AsyncTask<Void, Void, Void> registerTask; // Pending server
                                                        // registration task

  /**
   * Registers PushNotification
   * 
   * @param appContext the current context
   * @param senderId the sender id from GCM
   * @param applicationId the application id from Lansavio
   */
  public static synchronized void init(Context appContext, String senderId, String applicationId) {
    OpenUDID_manager.sync(appContext);
    instance.checkNotNull(appContext, "context");
    // The application context is kept, so the singleton does not hold on to a calling Activity.
    instance.appContext = appContext.getApplicationContext();
    instance.ApplicationID = Preferences.getApplicationId(instance.appContext);
    instance.SenderID = Preferences.getSenderId(instance.appContext);
    // Save SenderID; reg saves ApplicationID once it has compared it with the stored one
    instance.ApplicationID = applicationId;
    instance.SenderID = senderId;
    Preferences.setSenderId(instance.appContext, senderId);
    instance.notificationBuilder = new PBGenerateNotification();
    // Registration runs only after the sender id is saved and the notification builder is set.
    instance.reg(appContext);
  }




  private PBGenerate notificationBuilder;

  public PBGenerate getNotificationBuilder() {
    return notificationBuilder;
  }

  public void setNotificationBuilder(PBGenerate notificationBuilder) {
    this.notificationBuilder = notificationBuilder;
  }

  public void reg(Context context) {
    // Only null fails here; an empty id passes.
    checkNotNull(ApplicationID, "ApplicationID");
    checkNotNull(SenderID, "SenderID");
    String storedAppId = Preferences.getApplicationId(context);
    Preferences.setApplicationId(context, ApplicationID);
    GCMRegistrar.checkDevice(context);
    GCMRegistrar.checkManifest(context);
    String regId = GCMRegistrar.getRegistrationId(context);
    // An empty id means GCM holds no registration for this app, so a new one is requested.
    // Otherwise only the server side may be refreshed.
    if (regId.equals("")) {
      GCMRegistrar.register(context, SenderID);
    } else {
      if (context instanceof Activity) {
        // No server registration is sent when the activity was opened from a received message.
        if (((Activity) context).getIntent().hasExtra("RECEIVED_MSG"))
          return;
      }
      // Re-register on the server if the app id changed or the last registration is not recent
      // The server registration is sent when the stored app id differs from the current one, or
      // when isRegistrationStale returns true.
      if (!storedAppId.equals(ApplicationID)) {
        registerOnServer(context, regId);
      } else if (isRegistrationStale(context)) {
        registerOnServer(context, regId);
      }
    }
  }

  /**
   * @return The current Lansavio intentReceiver
   */
  public Class<?> getMsgReceiver() {
    return intentReceiver;
  }

  /**
   * Sets the receiver class to be used as a callback for push messages.
   * <p>
   * This method checks that the receiver is declared in the manifest.
   * 
   * @param callbackClass the class to be used as callback.
   */
  public void setMsgReceiver(Class<? extends BroadcastReceiver> callbackClass) {
    // The receiver must be declared in the manifest under this app's package. If it is not, only
    // an error is logged and the previous receiver stays set.
    ComponentName component = new ComponentName(getInstance().appContext.getPackageName(),
        callbackClass.getName());

    // Check if the BroadcastReceiver exists.
    try {
      getInstance().appContext.getPackageManager().getReceiverInfo(component,
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "AndroidManifest.xml missing required receiver: "
          + callbackClass.getCanonicalName());
      return;
    }

    intentReceiver = callbackClass;
  }


  /**
   * Unregisters the current device from push notifications.
   * */

  public void unregister() {
    cancelPrevRegisterTask();
    GCMRegistrar.unregister(appContext);
  }

  /**
   * Gets the custom data sent on push.
   * 
   * @return the custom data string.
   */
  public String getCustomData() {
    if (appBundle == null)
      return null;
    // This is the "u" entry of the bundle kept by onPush, or null until onPush has stored one.
    return appBundle.getString("u");
  }

  public void tag(Context context, String tag, String alias) {
    PBTag.tag(context, tag, alias);
  }

  public void untag(Context context, String tag, String alias) {
    PBTag.untag(context, tag, alias);
  }

  public void setAlias(Context context, String alias) {
    PBAlias.setAlias(context, alias);
  }

  public void sendLocation(Context context,Location location) {
    PBGeo.sendLocation(context, location);
  }

  public String Alias(Context context) {
    return Preferences.getAlias(context);
  }

  /**
   * The bundle is kept and true returned only when the intent carries "pushData" and init has set
   * the context.
   */
  boolean onPush(Activity activity) {
    Bundle tmp = activity.getIntent().getBundleExtra("pushData");
    if (tmp != null) {
      if (appContext != null) {
        appBundle = tmp;
        JSONObject pushData = new JSONObject();
        try {
          pushData.put("message", tmp.get("message"));
        } catch (JSONException e) {
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false only when the last registration time lies strictly within the past ten minutes.
   * For example, 3 minutes ago gives false, while 15 minutes ago, 0 or a future time gives true.
   */
  private boolean isRegistrationStale(Context context) {
    Calendar now = Calendar.getInstance();
    Calendar tenAgo = Calendar.getInstance();
    tenAgo.add(Calendar.MINUTE, -10);
    Calendar registered = Calendar.getInstance();
    registered.setTime(new Date(Preferences.getLastRegistration(context)));
    if (tenAgo.before(registered) && registered.before(now)) {
      return false;
    } else {
      return true;
    }
  }

  private void registerOnServer(final Context context, final String regId) {
    // Any pending task is cancelled first, so at most one server registration is queued.
    cancelPrevRegisterTask();
    registerTask = createRegisterTask(context, regId);
    if (registerTask != null)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        executeOnExecutor(registerTask);
      } else {
        registerTask.execute(new Void[] { null });
      }
  }

  private AsyncTask<Void, Void, Void> createRegisterTask(final Context context, final String regId) {
    AsyncTask<Void, Void, Void> mRegisterTask;
    try {
      mRegisterTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          try {
            // Any failure during server registration is swallowed, and the task always finishes
            // with null.
            PBRegister.reg(appContext, regId);
          } catch (Throwable e) {
          }
          return null;
        }
      };
    } catch (Throwable e) {
      // If creating the task throws, the device is unregistered on the server and null is
      // returned, so nothing is executed.
      PBRegister.unreg(context, regId);
      mRegisterTask = null;
    }
    return mRegisterTask;
  }

  private void cancelPrevRegisterTask() {
    synchronized (mSyncObj) {
      if (registerTask != null) {
        // cancel(true) may interrupt a task that is already running.
        registerTask.cancel(true);
      }
      registerTask = null;
    }
  }

  private void checkNotNull(Object reference, String name) {
    if (reference == null) {
      throw new NullPointerException(String.format("Please set the %1$s constant and recompile the app.",
          name));
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private static void executeOnExecutor(AsyncTask<Void, Void, Void> mRegisterTask) {
    mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
  }



}
