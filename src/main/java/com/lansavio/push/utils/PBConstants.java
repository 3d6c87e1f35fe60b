/*
 * Holds shared string constants: version and channel tags, the API base address, the preferences
 * file name, and the action names for registration and message events.
 */
package com.lansavio.push.utils;

public final class PBConstants {

	private PBConstants() {
		throw new UnsupportedOperationException(); // prevents calling from
													// reflection
	}

	public static final String SDK_VERSION = "2.0.10";
	public static final String SDK_CHANNEL = "AS";
	/**
	 * The trailing slash lets paths be appended without another separator.
	 */
	public static final String API_URL = "https://api.lansavio.com/";

	public static final String PREFS = "LansaVioSettings";

	/**
	 * Each event name is a distinct string.
	 */
	public static final String EVENT_REG = "com.lansavio.REG";
	public static final String EVENT_UNREG = "com.lansavio.UNREG";
	public static final String EVENT_MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
	public static final String EVENT_MSG_OPEN = "com.lansavio.MSG_OPEN";
	public static final String EVENT_MSG_OPENED = "com.lansavio.MSG_OPENED";
}
