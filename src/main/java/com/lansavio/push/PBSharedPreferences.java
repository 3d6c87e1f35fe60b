package com.lansavio.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lansavio Shared Preferences Object.
 * 
 * Used for storing and accessing data in SharedPreferences.
 * 
 */
public final class PBSharedPreferences {
	private static final String BACKOFF_MS = "backoff_ms";
	/**
	 * Default backoff time, in milliseconds.
	 */
	private static final int DEFAULT_BACKOFF_MS = 3000;
	/**
	 * All values live in this one private preferences file.
	 */
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * One editor is shared by every setter. Setters only stage changes, and reads through prefs
	 * see them only after commit().
	 */
	private SharedPreferences.Editor prefsEditor;

	private SharedPreferences prefs;

	/**
	 * Lansavio Shared Preferences Class.
	 * 
	 * @param context
	 *            Caller Context.
	 */
	public PBSharedPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);

		prefsEditor = prefs.edit();
	}

	/**
	 * Set last registration time. in milliseconds.
	 */
	public void setLastRegistration(long mSec) {
		prefsEditor.putLong("lastReg", mSec);
	}

	/**
	 * Get last registration time. Defaults to 0.
	 * 
	 * @return long
	 */
	public long getLastRegistration() {
		return prefs.getLong("lastReg", 0);
	}

	/**
	 * Set registration status.
	 */
	public void setRegStatus(Boolean status) {
		prefsEditor.putBoolean("RegStatus", status);
	}

	/**
	 * Get registration status. Defaults to true.
	 * 
	 * @return boolean
	 */
	public Boolean getRegStatus() {
		// Returns true when no status has ever been stored.
		return prefs.getBoolean("RegStatus", true);
	}

	/**
	 * Set notification status.
	 */
	public void setNotifyStatus(Boolean status) {
		prefsEditor.putBoolean("NotifyStatus", status);
	}

	/**
	 * Get notification status. Defaults to true.
	 * 
	 * @return boolean
	 */
	public Boolean getNotifyStatus() {
		// Returns true when no status has ever been stored.
		return prefs.getBoolean("NotifyStatus", true);
	}

	/**
	 * Reset last registration time.
	 */
	public void resetLastRegistration() {
		prefsEditor.remove("lastReg");
	}

	/**
	 * Set Sender ID.
	 * 
	 * @param ID
	 *            value.
	 */
	public void setSenderId(String ID) {

		prefsEditor.putString("sender", ID);
	}

	/**
	 * Get GCM Sender ID.
	 * 
	 * @return String.
	 */
	public String getSenderId() {
		// Returns null until a sender ID has been stored and committed.
		return prefs.getString("sender", null);
	}

	/**
	 * Set GCM Registration token as String.
	 * 
	 * @param RegID
	 *            value.
	 */
	public void setRegistrationID(String RegID) {

		prefsEditor.putString(PROPERTY_REG_ID, RegID);
	}

	/**
	 * Get GCM Registration token as String.
	 * 
	 * @return String.
	 */
	public String getRegistrationID() {
		return prefs.getString(PROPERTY_REG_ID, null);
	}

	/**
	 * Reset GCM Registration token.
	 */
	public void resetRegistrationID(Context mContext) {
		prefsEditor.remove(PROPERTY_REG_ID);
	}

	/**
	 * Set Lansavio Application ID.
	 * 
	 * @param AppID
	 *            value.
	 */
	public void setApplicationId(String AppID) {

		prefsEditor.putString("AppID", AppID);
	}

	/**
	 * Get Lansavio Application ID.
	 * 
	 * @return String.
	 */
	public String getApplicationId() {
		return prefs.getString("AppID", null);
	}

	/**
	 * Set Message ID, to be incremented when a multiple Push are received .
	 * 
	 * @param MsgID
	 *            value.
	 */
	public void setMessageId(int MsgID) {

		prefsEditor.putInt("MsgID", MsgID);
	}

	/**
	 * Set the current backoff, in milliseconds.
	 */
	public void setBackoff(int backoff) {
		prefsEditor.putInt(BACKOFF_MS, backoff);
	}
	
	public int getBackoff() {
		// Returns 3000 ms when no backoff has been stored; resetBackoff() stages that same
		// default.
		return prefs.getInt(BACKOFF_MS, DEFAULT_BACKOFF_MS);
	}
	
	public void resetBackoff() {
		setBackoff(DEFAULT_BACKOFF_MS);
	}

	/**
	 * Get Message ID.
	 * 
	 * @return int.
	 */
	public int getMessageId() {
		// Returns 1001 when no ID has been stored, so the first incremented notification ID is
		// 1002.
		return prefs.getInt("MsgID", 1001);
	}
	
	public void commit() {
		// Writes all staged changes synchronously.
		prefsEditor.commit();
	}

}
