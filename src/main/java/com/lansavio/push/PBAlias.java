package com.lansavio.push;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.wellevo.restclient.RestClient;
import org.wellevo.restclient.listener.OnRestResponse;

/**
 * Tie this Push Device with a unique identifier, <b>Don't use any sensitive information as alias</b>
 * <p>
 * 
 * Submits the alias to the Lansavio server <br/>
 */
public class PBAlias {

	private final static String TAG = "PBAlias";

	/**
	 * Set an alias for this device, and send it to the server <br/>
	 */
	static void setAlias( final Context context, final String alias ) {
		// register the device
		Log.w(TAG, "Add Alias to Device on Lansavio Server ..");
		RestClient client = new RestClient("https://api.lansavio.com");
		String url = "alias";
		// The token is the registration ID stored at call time, so the alias is tied to whichever
		// device ID is saved then.
		client.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("alias", alias));
		params.add(new BasicNameValuePair("token", Preferences.getRegistrationID(context)));
		params.add(new BasicNameValuePair("platform", "1"));
		client.put(url, params, new OnRestResponse() {

			@Override
			public void onResponse(String response) {

				// The alias is saved locally only when the server answers 200. Any other response
				// or an error leaves the stored alias unchanged.
				Log.w(TAG, "Add Alias to Device Response code : " + response);
				// Alias is added
				if ( response.equals("200")) {
					
					// Save the alias
					Preferences.setAlias(context, alias);
					Log.w(TAG, "Added Alias to Device on Lansavio Server with : " + alias);
				}
				else{
		    		Log.e(TAG, "Add Alias error : " + response);
		    	}
				
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				Log.e(TAG, "Add Alias error " + errorMessage);
			}

		});

	}

}
