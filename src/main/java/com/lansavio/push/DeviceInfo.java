package com.lansavio.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;

/**
 * <b> The device fields sent on registration </b>
 * <br/>
 * A value the device lacks is an empty string.
 */
public class DeviceInfo {

	/**
	 * @return the OpenUDID that Lansavio.init synced
	 */
	static String getUDID() {
		return orEmpty(OpenUDID_manager.getOpenUDID());
	}

	/**
	 * @return the name of the network operator
	 */
	static String getCarrier(final Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : orEmpty(tm.getNetworkOperatorName());
	}

	static String getOSVersion() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	static String getDevice() {
		return orEmpty(Build.MODEL);
	}

	/**
	 * @return width x height of the display, in pixels
	 */
	static String getResolution(final Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	static String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * @return the Mobile Country Code, the first three digits of the network operator
	 */
	static String getMCC(final Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null || operator.length() < 3 ? "" : operator.substring(0, 3);
	}

	private static String orEmpty(final String value) {
		return value == null ? "" : value;
	}
}
