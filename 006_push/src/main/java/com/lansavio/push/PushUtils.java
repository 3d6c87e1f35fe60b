/*
 * Builds the device subscription JSON and sends it to the push backend through PBClient, reports
 * opened notifications and poll answers, fetches in-app messages, and passes results to the
 * handlers the app has set on Lansavio. The object id kept by PBPrefs ties these together:
 * subscribe stores it from the server reply, while update and the in-app fetch read it to build
 * their request paths. Network replies arrive on other threads, so the ids, registered, opened and
 * received handlers are reached through runOnMainUIThread, and each is looked up again when it
 * runs. Optional libraries are detected by touching a class literal and catching the error raised
 * when that class is absent.
 */
package com.lansavio.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.LocationCallback;
import com.lansavio.push.utils.PBPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /**
     * Sent as "platform" by subscribe, updateSubscribe, pollClicked and notificationOpened, and
     * read when each request body is built, so a change through setPlatformType affects only
     * requests built after it; update does not add it on its own.
     */
    private static int platformType = 1;

    public static void setPlatformType(int type){
        platformType = type;
    }

    private static int getPlatform(){
       return platformType;
    }

    /**
     * Accepts exactly 24 characters, each 0-9, a-f or A-F. A 23-character id fails on length
     * before any character is read, and a 24-character id with a 'g' fails when the loop reaches
     * that character. A null id is treated as a caller error and throws instead of returning
     * false.
     */
    static boolean isValidApplicationId(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException();
        }

        int len = applicationId.length();

        if (len != 24) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            char c = applicationId.charAt(i);
            if (c >= '0' && c <= '9') {
                continue;
            }
            if (c >= 'a' && c <= 'f') {
                continue;
            }
            if (c >= 'A' && c <= 'F') {
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * Display.getSize only exists from API 13, so older devices use the deprecated getWidth; the
     * lint suppression covers the newer call on the other branch. Both branches give the width in
     * pixels.
     */
    @SuppressLint("NewApi")
    private static int getDisplayWidth(Display d) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return d.getWidth();
        } else {
            Point size = new Point();
            d.getSize(size);
            return size.x;
        }
    }

    /**
     * Sends a partial subscription change as a PUT to the device's own subscription path and holds
     * the caller until PBClient answers, then returns a status text instead of throwing. With no
     * context or no stored object id it returns at once and sends nothing. The PUT body is exactly
     * the given JSON, so setLocation and pushData choose which fields change.
     */
    static String update(JSONObject data) {
        if (Lansavio.getContext() == null) {
            // The message is built from a null argument, so this text is the same on every call.
            return TestMessages.WRONG_OR_NUL_CONTEXT(null);
        }
        final String objectId = PBPrefs.getObjectId(Lansavio.getContext());
        // Check if device registered.
        if (objectId == null) {
            PBLogger.i("Device must be registered on LansaVio.");
            return "Device must be registered on LansaVio.";
        }
        // A one-element array, because the anonymous handler can only write to an effectively
        // final local. The handler answers on another thread, so the outcome is awaited.
        final String[] message = {""};
        final CountDownLatch answered = new CountDownLatch(1);
        PBClient.putAsync(Lansavio.getmAppId(), "2/subscriptions/" + objectId, data, new PBClient.ResponseHandler() {
            @Override
            void onFailure(int statusCode, String response, Throwable throwable) {
                PBLogger.e(objectId + " /" + response);
                // Reads the throwable's message with no null check, so this handler relies on
                // PBClient passing a throwable on failure.
                message[0] = "Update fail due to:- " + ",statue code:- " + statusCode + " response:- " + response + " error:- " + throwable.getLocalizedMessage();
                answered.countDown();
            }

            @Override
            void onSuccess(String response) {
                PBLogger.i(objectId + " /" + response);
                message[0] = "Update done successfully";
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the method then returns
            // whatever message holds, which is the empty starting value if no answer had come yet.
            Thread.currentThread().interrupt();
        }
        return message[0];
    }

    /**
     * Re-sends the full device profile for an object id the caller already has, as a PUT. It does
     * nothing without a context or before GCM registration has been fired. On success the ids
     * handler gets the stored ids; a 202 on the failure path clears the stored object id, so
     * update then reports the device as unregistered.
     */
    void updateSubscribe(final String objectId) {
        if (Lansavio.getContext() == null) {
            return;
        }
        if (!Lansavio.isRegisterForGCMFired())
            return;

        // Set before the request goes out, so the flag is true even when the request later fails.
        Lansavio.setRanSessionInitThread(true);
        PBLogger.i("Update device data on LansaVio");
        try {
            JSONObject jsonData = new JSONObject();

            jsonData.put("token", Lansavio.getRegistrationId());
            jsonData.put("appID", Lansavio.getmAppId());
            jsonData.put("uuid", DeviceInfo.getUDID(Lansavio.getContext()));
            jsonData.put("platform", getPlatform());
            jsonData.put("timeZone", DeviceInfo.getTz());
            jsonData.put("countryCode", DeviceInfo.getMCC());
            jsonData.put("SDKType", "native");


            // Device metrics are nested under "metrics". The same keys and the fixed library
            // version string also appear in subscribe, so a change here must be made in both
            // places.
            JSONObject metrics = new JSONObject();
            metrics.put("appVersion", DeviceInfo.getAppVersion());
            metrics.put("resolution", DeviceInfo.getResolution());
            metrics.put("deviceModel", DeviceInfo.getDevice());
            metrics.put("locale", DeviceInfo.getLocale());
            metrics.put("PushBotslibVersion", "3.3.5");
            metrics.put("osVersion", DeviceInfo.getOSVersion());
            metrics.put("carrier", DeviceInfo.getCarrier());

            jsonData.put("metrics", metrics);
            PBClient.putAsync(Lansavio.getmAppId(), "2/subscriptions/" + objectId, jsonData, new PBClient.ResponseHandler() {

                @Override
                void onFailure(int statusCode, String response, Throwable throwable) {
                    // Only a 202 clears the object id here; any other status only logs and keeps
                    // it.
                    if (statusCode == 202) {
                        PBLogger.w("Resetting ObjectId as device not found on LansaVio, \nDevice will register when you close and re-open the app");
                        PBPrefs.setObjectId(Lansavio.getContext(), null);
                    } else {
                        PBLogger.e("Request Error: " + response);
                    }
                }

                @Override
                void onSuccess(String response) {
                   idsCallback();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void subscribe() {
        if (!Lansavio.isRegisterForGCMFired())
            return;

        Lansavio.setRanSessionInitThread(true);

        PBLogger.i("Subscribe on LansaVio");
        try {
            // Same profile as updateSubscribe except appID; here the app id goes only as the first
            // argument to PBClient.
            JSONObject jsonData = new JSONObject();
            jsonData.put("token", Lansavio.getRegistrationId());
            jsonData.put("uuid", DeviceInfo.getUDID(Lansavio.getContext()));
            jsonData.put("platform", getPlatform());
            jsonData.put("timeZone", DeviceInfo.getTz());
            jsonData.put("countryCode", DeviceInfo.getMCC());
            jsonData.put("SDKType", "native");

            JSONObject metrics = new JSONObject();
            metrics.put("appVersion", DeviceInfo.getAppVersion());
            metrics.put("resolution", DeviceInfo.getResolution());
            metrics.put("deviceModel", DeviceInfo.getDevice());
            metrics.put("locale", DeviceInfo.getLocale());
            metrics.put("PushBotslibVersion", "3.3.5");
            metrics.put("osVersion", DeviceInfo.getOSVersion());
            metrics.put("carrier", DeviceInfo.getCarrier());

            jsonData.put("metrics", metrics);

            PBClient.postAsync(Lansavio.getmAppId(), "2/subscriptions", jsonData, new PBClient.ResponseHandler() {

                @Override
                void onFailure(int statusCode, String response, Throwable throwable) {
                    // When the body is null nothing is logged at all.
                    if (response != null) {
                        PBLogger.e("Request Error: " + response);
                    }
                }

                @Override
                void onSuccess(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        // A reply without _id throws at this get call, so the catch below skips
                        // storing the id and both callbacks.
                        PBLogger.d("Lansavio ObjectId:" + jObject.get("_id"));
                        if (jObject.getString("_id") != null) {
                            PBPrefs.setObjectId(Lansavio.getContext(), jObject.getString("_id"));
                            // The ids handler is posted before the registered handler. Both read
                            // the token and object id from preferences when they run, so they see
                            // the id stored just above.
                            idsCallback();
                            registeredCallback();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a handler before posting; internalIdCallback checks again when it runs, so a
     * handler removed in between is not called.
     */
    private static void idsCallback(){
        if(Lansavio.getIdsHandler() != null){
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalIdCallback();
                }
            });
        }
    }

    private static void internalIdCallback() {
        if (Lansavio.getIdsHandler() == null) {
            return;
        }
        final String regId = PBPrefs.getToken(Lansavio.getContext());
        final String userId = PBPrefs.getObjectId(Lansavio.getContext());
        // The object id goes first and the token second. The token comes from PBPrefs, not from
        // Lansavio.getRegistrationId.
        Lansavio.getIdsHandler().userIDs(userId, regId);
    }


    private static void registeredCallback(){
        if(Lansavio.getRegHandler() != null){
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalRegisteredCallback();
                }
            });
        }
    }

    /**
     * Same null re-check and argument order as internalIdCallback.
     */
    private static void internalRegisteredCallback() {
        if (Lansavio.getRegHandler() == null) {
            return;
        }
        final String regId = PBPrefs.getToken(Lansavio.getContext());
        final String userId = PBPrefs.getObjectId(Lansavio.getContext());
        Lansavio.getRegHandler().registered(userId, regId);
    }
    
    /** ++++++++++++++++ INAPP START FROM HERE++++++++++ */
    static void showAppMessageIfAvailable(final Activity parent) {

        // The flag is set before the SDK check and before any request, so while it stays true no
        // further fetch is tried, even on older devices or after a failed fetch.
        if (Lansavio.sharedInstance().viewedInApp) {
            return;
        }
        Lansavio.sharedInstance().viewedInApp = true;

        // In-app messages need Jelly Bean or up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        PBLogger.d("showAppMessageIfAvailable");

        // Fetches the in-app list for the stored object id and caches the raw reply in preferences
        // before showing it. Only onSuccess is overridden here, so nothing is shown when the
        // request fails. The display runs on the activity's UI thread, and any parse,
        // display-state or interrupt error is only printed.
        PBClient.getAsync(Lansavio.getmAppId(), "2/inapp/" + PBPrefs.getObjectId(Lansavio.getContext()), null, new PBClient.ResponseHandler() {

            @Override
            void onSuccess(final String response) {
                PBPrefs.setInApp(Lansavio.getContext(), response);
                PBLogger.i(response);
                parent.runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(16)
                    public void run() {
                        try {
                            showAppMessage(response, parent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (BadDecideObjectException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * Parses the reply as a JSON array and, holding the display-state lock, builds a display
     * proposal for each entry in order while UpdateDisplayState reports no current proposal. Each
     * proposed entry gets a task that loads its image and then starts LandingActivity. An empty
     * string or an empty array returns before any thread pool is made.
     */
    static void showAppMessage(String response, final Activity parent) throws JSONException, BadDecideObjectException, InterruptedException {

        if (response.isEmpty()) {
            return;
        }
        JSONArray jsonArr = new JSONArray(response);

        if (jsonArr.length() == 0) {
            return;
        }

        // The pool size equals the entry count, which is the most tasks the loop can queue, so
        // every queued task can run at once.
        ExecutorService executors = Executors.newFixedThreadPool(jsonArr.length());
        List<Callable<Void>> futureList = new ArrayList<Callable<Void>>();

        ReentrantLock lock = UpdateDisplayState.getLockObject();
        lock.lock();
        try {
            for (int i = 0; i < jsonArr.length() && !UpdateDisplayState.hasCurrentProposal(); i++) {

                final JSONObject last_inapp = jsonArr.getJSONObject(i);
                PBLogger.i("Response per object: " + last_inapp.toString());
                // A JSONException or BadDecideObjectException from these steps leaves the method
                // once the finally block unlocks. The tasks queued for earlier entries are then
                // never run.
                PBInAppNotification notif = new PBInAppNotification(last_inapp);
                UpdateDisplayState.DisplayState.InAppNotificationState proposal = new UpdateDisplayState.DisplayState.InAppNotificationState(notif);

                String objectId = PBPrefs.getObjectId(Lansavio.getContext());
                // This id links the proposal to the LandingActivity started below through the extra
                // "com.lansavio.INAPP_INTENT_ID_KEY".
                final int intentId = UpdateDisplayState.proposeDisplay(proposal, objectId, Lansavio.getRegistrationId());
                PBLogger.v("IMPORTANT:intentId:" + intentId);
                futureList.add(new Callable<Void>() {
                    @Override
                    public Void call() {
                        try {
                            Utils.getImageStore().getImage(last_inapp.optString("image"), new ImageStore.Callback() {
                                @Override
                                public void onResult(String url, Bitmap image) {
                                    // The loaded bitmap is not put in the intent; LandingActivity
                                    // receives only the intent id.
                                    Intent intent = new Intent(parent, LandingActivity.class);
                                    intent.putExtra("com.lansavio.INAPP_INTENT_ID_KEY", intentId);
                                    parent.startActivity(intent);
                                }
                            });
                        } catch (ImageStore.CantGetImageException e) {
                            // When the image cannot be fetched, no LandingActivity is started for
                            // this entry.
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        } finally {
            // The lock is released before the image work runs, so image loading never holds it,
            // and also when an entry throws, so later displays are not blocked.
            lock.unlock();
        }
        // invokeAll returns only after every callable has finished; the threads then end.
        executors.invokeAll(futureList);
        executors.shutdown();
    }

    /** ++++++++++++++++ INAPP END HERE++++++++++ */
    static boolean FCMExists() {
        // Using the class literal makes the runtime resolve FirebaseMessaging. Without that
        // library this throws NoClassDefFoundError, which is caught and reported as false; when it
        // completes, the != null test is always true.
        try {
            return FirebaseMessaging.class != null;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean GCMExists() {

        // Same class-literal test as FCMExists, with the false result returned after the catch.
        try {
            return GoogleCloudMessaging.class != null;
        } catch (Throwable t) {
            // GCM Not Found.
        }
        return false;
    }

    static boolean LocationExists() {

        // Same class-literal test, for the location services classes.
        try {
            return LocationServices.class != null;
        } catch (Throwable t) {
            // Location library not found.
        }
        return false;
    }

    /**
     * Reports a poll button press. The opened handler is told first, before any JSON is built;
     * then a POST to answered/<poll id>/<button id> carries the UTC time, push id, device id and
     * platform. Device id and app id are read straight from the "com.lansavio" preferences file.
     * On success all three stored poll values are cleared; on failure the pending poll data is
     * kept as the poll response together with this button id.
     */
    static void pollClicked(Context context, Bundle message, String buttonId) {
        try {
            openedCallback(message);

            JSONObject data = new JSONObject();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // Minute precision with a numeric offset, and because the zone is UTC the offset is
            // always +0000; for example, 14:05 UTC prints its time part as T14:05+0000.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", java.util.Locale.getDefault());
            df.setTimeZone(tz);
            String nowAsISO = df.format(new Date());

            // Shared preferences containing object id and application id
            SharedPreferences sharedPref = context.getSharedPreferences("com.lansavio", Context.MODE_PRIVATE);
            String deviceId = sharedPref.getString("lansavio_object_id", null);
            String appID = sharedPref.getString("application_id", null);

            data.put("date", nowAsISO);
            // A missing pb_n_id or an unset preference gives null, and put with a null value
            // leaves that key out of the body.
            data.put("push_id", message.getString("pb_n_id"));
            data.put("device_id", deviceId);
            data.put("platform", getPlatform());

            try {
                // Poll text that is not valid JSON, or that has no id, lands in the inner catch,
                // so no request is sent.
                String poll = message.getString("poll");
                JSONObject Poll = new JSONObject(poll);
                String pollId = Poll.getString("id");

                PBClient.postAsync(appID, "answered/" + pollId + "/" + buttonId, data, new PBClient.ResponseHandler() {
                    @Override
                    void onSuccess(String response) {
                        PBLogger.d(response);
                        PBPrefs.setPollData(context, null);
                        PBPrefs.setPollResponse(context, null);
                        PBPrefs.setPollResponseButtonId(context, null);
                    }

                    @Override
                    void onFailure(int statusCode, String response, Throwable throwable) {
                        PBLogger.e(statusCode + "  " + response + " " + throwable.getLocalizedMessage());
                        // The poll data is copied into the response slot before it is cleared; in
                        // the other order the saved answer would be null.
                        PBPrefs.setPollResponse(context, PBPrefs.getPollData(context));
                        PBPrefs.setPollResponseButtonId(context, buttonId);
                        PBPrefs.setPollData(context, null);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the open event to 2/pushOpened with the same fields and timestamp format as
     * pollClicked. The opened handler is called only after the server answers, on success or
     * failure alike. A JSON error while the body is built means no request and no callback.
     */
    static void notificationOpened(Context context, final Bundle message) {
        try {
            JSONObject data = new JSONObject();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", java.util.Locale.getDefault());
            df.setTimeZone(tz);
            String nowAsISO = df.format(new Date());

            // Shared preferences containing object id and application id
            SharedPreferences sharedPref = context.getSharedPreferences("com.lansavio", Context.MODE_PRIVATE);
            String deviceId = sharedPref.getString("lansavio_object_id", null);
            String appID = sharedPref.getString("application_id", null);

            data.put("date", nowAsISO);
            data.put("push_id", message.getString("pb_n_id"));
            data.put("device_id", deviceId);
            data.put("platform", getPlatform());

            PBClient.postAsync(appID, "2/pushOpened", data, new PBClient.ResponseHandler() {
                @Override
                void onSuccess(String response) {
                    openedCallback(message);
                    PBLogger.d(response);
                }

                @Override
                void onFailure(int statusCode, String response, Throwable throwable) {
                    openedCallback(message);
                    PBLogger.e(statusCode + "  " + response + " " + throwable.getLocalizedMessage());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread the action runs at once, before this method returns. From any other
     * thread it is queued on the main looper and runs later, so callers cannot rely on it having
     * run yet.
     */
    static void runOnMainUIThread(Runnable action) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            action.run();
            return;
        }

        Handler h = new Handler(Looper.getMainLooper());
        h.post(action);
    }

    /**
     * Upper-cases the name before the enum lookup, so "warn" and "WARN" both match a constant
     * named WARN. An unknown name gives null. Only IllegalArgumentException is caught, so level
     * must not be null.
     */
    static Lansavio.LOG_LEVEL getLogLevelFromString(String level) {
        try {
            Lansavio.LOG_LEVEL logLevel = Lansavio.LOG_LEVEL.valueOf(level.toUpperCase(Locale.getDefault()));
            return logLevel;
        } catch (IllegalArgumentException exception) {
        }
        return null;
    }

    /**
     * Works in two steps. The class name is saved to preferences once Class.forName finds it, and
     * the class becomes intentReceiver only if the manifest also declares it as a receiver. So a
     * receiver that is missing from the manifest still has its name stored but is not set on the
     * shared instance.
     */
    static void setCustomHandler(Class<? extends BroadcastReceiver> inHandler_class, Context applicationContext) {
        try {
            Class.forName(inHandler_class.getName());
        } catch (ClassNotFoundException e) {
            PBLogger.e("Custom Handler function " + inHandler_class.getCanonicalName() + "doesn't exist");
            return;
        }
        PBPrefs.setHandler(applicationContext, inHandler_class.getName());
        ComponentName customHandler = new ComponentName(applicationContext.getPackageName(),
                inHandler_class.getName());
        try {
            applicationContext.getPackageManager().getReceiverInfo(customHandler, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            PBLogger.e("AndroidManifest.xml missing required receiver: " + inHandler_class.getCanonicalName());
            return;
        }
        Lansavio.sharedInstance().intentReceiver = inHandler_class;
    }

    /**
     * Sends latitude then longitude as an array under "location", for example 10.0, 20.0 becomes
     * {"location":[10.0,20.0]}. update blocks until the server answers, and its status text is
     * dropped here.
     */
    static void setLocation(Location location) {
        try {
            JSONArray locations = new JSONArray();
            locations.put(location.getLatitude());
            locations.put(location.getLongitude());
            JSONObject data = new JSONObject();
            data.put("location", locations);
            PushUtils.update(data);
        } catch (JSONException jsonException) {
            PBLogger.e("Error updating locations: " + jsonException.getLocalizedMessage());
        }
    }

    // Notification opened.
    static void openedCallback(final Bundle notification) {
            // Logs the handler before the null check, so the log shows null when none is set. The
            // internal method checks again on the main thread.
            PBLogger.d("openedHandler: OPENED " + Lansavio.getOpenedHandler());
        if(Lansavio.getOpenedHandler() != null){
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    PBLogger.d("openedHandler: Opened callback!");
                    internalOpenedCallback(notification);
                }
            });
        }
    }

    private static void internalOpenedCallback(Bundle notification) {
        PBLogger.d("openedHandler: Opened callback from handler" + Lansavio.getOpenedHandler());
        if (Lansavio.getOpenedHandler() == null) {
            return;
        }
        PBLogger.d("openedHandler: Opened callback!");
        Lansavio.getOpenedHandler().opened(notification);
    }

    // Notification received.
    static void PushNotificationReceived(Context context, final Bundle message) {
        // Passes the bundle on to the received handler on the main thread; nothing is sent to the
        // server here.
        receivedCallback(message);
    }

    // Notification received.
    private static void receivedCallback(final Bundle notification) {
        if(Lansavio.getReceivedHandler() != null){
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalReceivedCallback(notification);
                }
            });
        }
    }
    /**
     * Re-checks the handler, since it may have been cleared after posting.
     */
    private static void internalReceivedCallback(Bundle notification) {
        if (Lansavio.getReceivedHandler() == null) {
            return;
        }
        Lansavio.getReceivedHandler().received(notification);
    }

    /**
     * Unlike the other handlers, this one is called directly on the current thread and is not
     * posted to the main thread.
     */
    static void pushNotificationReceivedSilently(Bundle notication){
        if (Lansavio.getNotificationReceivedSilently() == null){
            PBLogger.e("You should create an instance of NotificationReceivedSilently interface first");
            return;
        }
        Lansavio.getNotificationReceivedSilently().received(notication);
    }


    /**
     * An empty value is rejected before any request is sent; a null value throws at isEmpty.
     * update blocks until the server answers, and its status text is dropped.
     */
    static void pushData(String key, String value) {
        if(value.isEmpty()){
            PBLogger.w(key+" can't be empty");
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put(key,value);
            update(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No emptiness check applies here, so both true and false are sent through update.
     */
    static void pushData(String key, boolean value) {
        try {
            JSONObject data = new JSONObject();
            data.put(key,value);
            update(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // to check Huawei availability
    private static boolean hasHMSAvailabilityLibrary(){
        // Only NoClassDefFoundError is caught in these HMS checks, so any other error propagates
        // to the caller.
        try {
            return HuaweiApiAvailability.class != null;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }
    private static boolean hasHMSPushKitLibrary() {
        try {
            return HmsInstanceId.class != null;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }
    static boolean hasHMSLocationLibrary(){
        try {
            return LocationCallback.class != null;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    private static boolean hasHMSAGConnectLibrary(){
        try {
            return AGConnectServicesConfig.class != null;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Push Kit is treated as usable only when both the AGConnect config class and the instance-id
     * class load; the availability and location checks play no part here.
     */
    static boolean hasAllHMSLibrariesForPushKit(){
        return hasHMSAGConnectLibrary() && hasHMSPushKitLibrary();
    }

}
