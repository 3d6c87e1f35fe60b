/*
 * Stand-in for GCMRegistrar of Google's GCM helper library (com.google.android.gcm), which no
 * registry here serves. It plays the GCM service on the device itself: register assigns and keeps a
 * new registration id and hands it to the app's GCMBaseIntentService; unregister forgets it. Only
 * the members that this library calls.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * GCM needs Android 2.2 (API 8) or later.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when the app's manifest declares no GCMBaseIntentService.
	 */
	public static void checkManifest(Context context) {
		service(context);
	}

	/**
	 * @return the registration id, or "" when there is none
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		deliver(context, intent);
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(PROPERTY_REG_ID).commit();
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		deliver(context, intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static void deliver(Context context, Intent intent) {
		intent.setComponent(service(context));
		context.startService(intent);
	}

	private static ComponentName service(Context context) {
		String packageName = context.getPackageName();
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo service : services) {
					Class<?> clz = Class.forName(service.name, false, context.getClassLoader());
					if (GCMBaseIntentService.class.isAssignableFrom(clz)) {
						return new ComponentName(packageName, service.name);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (ClassNotFoundException e) {
		}
		throw new IllegalStateException("Application does not declare a GCMBaseIntentService in its manifest");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
