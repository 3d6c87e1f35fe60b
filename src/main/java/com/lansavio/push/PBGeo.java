/*
 * Reports the device's position to the Lansavio server as a PUT to the geo endpoint. The request
 * carries the app ID header, the stored registration token and platform 1. The outcome is only
 * logged: a "200" reply counts as success, and any other reply or a transport error is logged as
 * an error.
 */
package com.lansavio.push;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.wellevo.restclient.RestClient;
import org.wellevo.restclient.listener.OnRestResponse;

/**
 * <b> Geo-Location Push Messaging </b>
 * 
 */
public class PBGeo {

	private final static String TAG = "PBGeo";
	
	/**
	 * This will send the device location to Lansavio server. <br/>
	 *  
	 * @param location Device location whose latitude and longitude are sent.
	 * 
	 */
	static void sendLocation(final Context context, final Location location) {

		Log.w(TAG, "Updating Location ..");
		RestClient client = new RestClient("https://api.lansavio.com");
		String url = "geo";
		client.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Log.w(TAG, "Location : "+location );
		
		// location must be non-null. Coordinates are sent as decimal strings, so a latitude of
		// 51.5 is sent as "51.5".
		params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
		params.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
		// The token is the registration ID PBRegister saved after a 200 or 201 reply, so a device
		// that was never registered sends whatever Preferences holds instead.
		params.add(new BasicNameValuePair("token", Preferences.getRegistrationID(context)));
		params.add(new BasicNameValuePair("platform", "1"));
		client.put(url, params, new OnRestResponse() {

			@Override
			public void onResponse(String response) {
	    		Log.w(TAG, "Update Location Response code : " + response);
				// Location updated
		    	if (response.equals("200")) {
		    		Log.w(TAG, "Updated lcoation on Lansavio Server with : " + location);
		    	}else{
		    		Log.e(TAG, "Update Location error : " + response);
		    	}
				
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				Log.e(TAG, "Update Location error " + errorMessage);
			}

		});
	}
}
