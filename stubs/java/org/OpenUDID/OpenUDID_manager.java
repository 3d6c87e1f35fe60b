/*
 * Stand-in for OpenUDID's org.OpenUDID.OpenUDID_manager, which no registry here serves: one random
 * id made and kept for the installation. Only the members that this library calls.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFERENCES = "openudid_prefs";
	private static final String PROPERTY_UDID = "openudid";

	private static String openUDID;

	/**
	 * Reads the id kept for this installation, making and keeping one the first time.
	 */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PROPERTY_UDID, null);
		if (openUDID == null) {
			byte[] bytes = new byte[20];
			new SecureRandom().nextBytes(bytes);
			StringBuilder id = new StringBuilder();
			for (byte b : bytes) {
				id.append(String.format("%02x", b & 0xff));
			}
			openUDID = id.toString();
			prefs.edit().putString(PROPERTY_UDID, openUDID).commit();
		}
	}

	/**
	 * @return the id, or null before sync
	 */
	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
