package com.lansavio.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.wellevo.restclient.RestClient;
import org.wellevo.restclient.listener.OnRestResponse;

/**
 * <b> Registration functionality with Lansavio servers. </b>
 * 
 * <ol>
 * <li> Send the device data to the server. </li>
 * <li> Remove the device from the server. </li>
 * </ol>
 */
public class PBRegister {

	private final static String TAG = "PBRegister";

	/**
	 * Registration of Lansavio device on the LansaVio server RESTful API <br/>
	 */
	/*
	 * token [string] - Device registration id<br/> udid [string] - Android
	 * device id<br/> carrier [string] - carrier used<br/> osVersion [string] - OS version<br/> device
	 * [string] - Android device model<br/> lib [string] - LansaVio Library
	 * version<br/>
	 */
	static void reg(final Context context, final String deviceRegistrationID) {

		// register the device
		Log.w(TAG, "Registering Device on Lansavio Server ..");
		RestClient client = new RestClient("https://api.lansavio.com");
		String url = "deviceToken";
		// Every request to the server carries the application ID in the x-lansavio-appid header.
		client.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", deviceRegistrationID));
		params.add(new BasicNameValuePair("udid", DeviceInfo.getUDID()));
		params.add(new BasicNameValuePair("carrier", DeviceInfo.getCarrier(context)));
		params.add(new BasicNameValuePair("osVersion", DeviceInfo.getOSVersion()));
		params.add(new BasicNameValuePair("device", DeviceInfo.getDevice()));
		params.add(new BasicNameValuePair("resolution", DeviceInfo.getResolution(context)));
		params.add(new BasicNameValuePair("locale", DeviceInfo.getLocale()));
		params.add(new BasicNameValuePair("lib", "1.0"));
		params.add(new BasicNameValuePair("country", DeviceInfo.getMCC( context )));
		
		Log.w(TAG, "mcc"+DeviceInfo.getMCC( context ));
		
		params.add(new BasicNameValuePair("platform", "1"));

		// The outcome is visible only through the saved preferences and the log.
		client.put(url, params, new OnRestResponse() {

			@Override
			public void onResponse(String response) {

				// A 201 marks the device registered with GCMRegistrar and saves both the ID and
				// the registration time. A 200 saves only the ID, leaving the registered flag and
				// time as they were.
				Log.w(TAG, "Device Registration Response code : " + response);
				// Device registered
		    	if (response.equals("201")) {
		        	// Mark Device as registered on the LansaVio Server
		            GCMRegistrar.setRegisteredOnServer(context, true);
		            // save the deivce ID in shared Preferences
		            Preferences.setRegistrationID(context, deviceRegistrationID);
		            Preferences.setLastRegistration(context, new Date().getTime());
		            Log.w(TAG, "Registered on Lansavio Server with ID: " + deviceRegistrationID);
		    	}
				// Device already registered
		    	else if (response.equals("200")) {
		            Preferences.setRegistrationID(context, deviceRegistrationID);
					Log.w(TAG, "Device ID is registered already : " + deviceRegistrationID);
				}
		    	else{
		    		Log.e(TAG, "Unregistration error Response code : " + response);
		    	}

			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				Log.e(TAG, "Registration error " + errorMessage);
			}

		});

	}

	/**
	 * Unregister the device from the LansaVio server<br/>
	 */
	static void unreg(final Context context, final String deviceRegistrationID) {

		// un-register the device
		Log.w(TAG, "Unregistering Device from Lansavio servers ..");
		// The device is marked unregistered before the request, so it stays unmarked even if the
		// server call fails.
		GCMRegistrar.setRegisteredOnServer(context, false);

		RestClient client = new RestClient("https://api.lansavio.com");
		String url = "deviceToken/del";
		client.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", deviceRegistrationID));
		params.add(new BasicNameValuePair("platform", "1"));

		client.put(url, params, new OnRestResponse() {

			@Override
			public void onResponse(String response) {

				// The stored ID and last registration time are cleared only on 200. Any other
				// response or an error keeps them.
				if (response.equals("200") ) {
					Log.w(TAG, "Device unRegistration Response code : " + response);
					Log.w(TAG, "Unregistered for pushes: " + deviceRegistrationID);
					Preferences.resetLastRegistration(context);
					Preferences.resetRegistrationID(context); // reset the device ID
				}
				else{
		    		Log.e(TAG, "Unregistration error : " + response);
		    	}
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				Log.e(TAG, "Unregistration error " + errorMessage);
			}

		});

	}

}
