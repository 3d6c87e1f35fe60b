package com.lansavio.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Setters only stage changes in one shared editor, and getters read the stored values. Nothing
 * staged is visible or persisted until commit().
 */
public final class PBSharedPreferences {

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String BACKOFF_MS = "backoff_ms";
	private static final String PROPERTY_REG_ID = "regId";
	/**
	 * Milliseconds. Returned by getBackoff when nothing is stored, and staged again by
	 * resetBackoff.
	 */
	private static final int DEFAULT_BACKOFF_MS = 3000;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	public PBSharedPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	public void setLastRegistration(long lastReg) {
		prefsEditor.putLong("lastReg", lastReg);
	}

	public long getLastRegistration() {
		return prefs.getLong("lastReg", 0);
	}

	public void setRegStatus(Boolean regStatus){
		prefsEditor.putBoolean("RegStatus", regStatus);
	}
	public Boolean getRegStatus() {
		// Defaults to true, so registration is attempted until it is explicitly turned off.
		return prefs.getBoolean("RegStatus", true);
	}

	public void setNotifyStatus(Boolean notifyStatus){
		prefsEditor.putBoolean("NotifyStatus", notifyStatus);
	}
	public Boolean getNotifyStatus() {
		// Defaults to true, so notifications are posted until they are explicitly turned off.
		return prefs.getBoolean("NotifyStatus", true);
	}

	public void resetLastRegistration() {
		prefsEditor.remove("lastReg");
	}

	public void setSenderId(String senderId) {
		prefsEditor.putString("sender", senderId);
	}

	public String getSenderId() {
		return prefs.getString("sender", null);
	}

	public void setRegistrationID(String regId) {
		prefsEditor.putString(PROPERTY_REG_ID, regId);
	}

	public String getRegistrationID() {
		return prefs.getString(PROPERTY_REG_ID, null);

	}

	public void resetRegistrationID(Context con) {
		prefsEditor.remove(PROPERTY_REG_ID);
	}

	public void setApplicationId(String appId) {
		prefsEditor.putString("AppID", appId);
	}

	public String getApplicationId() {
		return prefs.getString("AppID", null);
	}
	
	public void setMessageId(int i) {
		prefsEditor.putInt("MsgID", i);
	}

	public void setBackoff(int i) {
		prefsEditor.putInt(BACKOFF_MS, i);
	}

	public int getBackoff() {
		return prefs.getInt(BACKOFF_MS, DEFAULT_BACKOFF_MS);
	}

	public void resetBackoff() {
		setBackoff(DEFAULT_BACKOFF_MS);
	}

	public int getMessageId() {
		// Message ids start from 1001 when none is stored.
		return prefs.getInt("MsgID", 1001) ;
	}

	public void commit() {
		// Writes every staged change at once and blocks until the write finishes.
		prefsEditor.commit();
	}
}
