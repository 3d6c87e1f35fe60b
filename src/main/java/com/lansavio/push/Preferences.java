/*
 * Keeps the push plugin's settings (sender id, application id, registration token, last
 * registration time, alias and a message id) as key/value pairs in one private SharedPreferences
 * file, which every accessor opens by the same name. Every setter saves with commit(), which
 * writes synchronously before returning, so a read right after a set sees the new value.
 * Lansavio.init saves the sender id, Lansavio.reg reads the stored application id before
 * overwriting it, and PBTag reads the application id and token for its requests.
 */
package com.lansavio.push;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * All keys below share this one file name; changing it makes every stored value read back as
	 * its default.
	 */
	private static final String PREFERENCE = "com.google.android.c2dm";

	public static long getLastRegistration(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// The default 0 is the epoch, so when no time is stored, Lansavio's staleness check finds
		// it outside the last ten minutes and treats the registration as stale.
		return sp.getLong("lastReg", 0);
	}

	public static void setLastRegistration(Context context, long lastRegistrationTime) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		mEditor.putLong("lastReg", lastRegistrationTime);
		mEditor.commit();
	}

	/**
	 * After removal the next read returns 0 again, which counts as stale.
	 */
	public static void resetLastRegistration(Context context) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		mEditor.remove("lastReg");
		mEditor.commit();
	}

	public static String getSenderId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString("SenderID", "");
	}

	public static void setSenderId(Context context, String SenderID) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("SenderID", SenderID);
		mEditor.commit();
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// An empty string, not null, means no token is stored; PBTag sends whatever this returns
		// as the token.
		return sp.getString("RegID", "");
	}

	public static void setRegistrationID(Context context, String RegID) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		mEditor.putString("RegID", RegID);
		mEditor.commit();
	}

	public static void resetRegistrationID(Context context) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		mEditor.remove("RegID");
		mEditor.commit();
	}
	
	public static String getAlias(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString("Alias", "");
	}

	public static void setAlias(Context context, String Alias) {
		SharedPreferences.Editor mEditor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
		mEditor.putString("Alias", Alias);
		mEditor.commit();
	}

	public static void setApplicationId(Context context, String ApplicationId) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("AppID", ApplicationId);
		mEditor.commit();
	}

	/**
	 * Returns "" when unset, so Lansavio.reg treats any non-empty new application id as changed.
	 */
	public static String getApplicationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString("AppID", "");
	}

	public static void setMessageId(Context context, int MessageId) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putInt("MsgID", MessageId);
		mEditor.commit();
	}

	public static int getMessageId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// 1001 is returned until a message id has been stored.
		return sp.getInt("MsgID", 1001);
	}

}
