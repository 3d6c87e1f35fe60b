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
 * <b> Mobile Push Analytics </b>
 * Reports received and opened notifications to the server
 * <br/>
 * 
 */
public class PBAnalytics {

	private final static String TAG = "PBAnalytics";

	/**
	 * <b>Sends a received or opened notification statistic</b>
	 * 
	 * @param context
	 * 			The context of the current state of the application or object
	 * @param action
	 *          Define the increase your are sending to the server (r) or (o).<br/>
	 *          Parameter may be \"r\" or \"o\" <br/>
	 *          r: increment in the received push <br/>
	 *          o: increment in the opened push
	 *
	 * @param aid
	 *          <i>(optional)</i> The push ID, sent only when not null
	 */
	public static void  sendStats( final Context context , String action , String aid) {
		
		Log.w(TAG, "Log Push Statistics ..");
		RestClient client = new RestClient("https://api.lansavio.com");
		String url = "stats";
		// Callers pass the push's PUSHANALYTICS extra as aid, with action r on receipt and o on
		// open.
		client.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", "1"));
		params.add(new BasicNameValuePair("stats", action));
		// aid is left out entirely, not sent empty, when the push carried no PUSHANALYTICS value.
		if (aid!=null) { params.add(new BasicNameValuePair("aid", aid)); }

		// The result is only logged. A failed report is neither retried nor stored.
		client.put(url, params, new OnRestResponse() {

			@Override
			public void onResponse(String response) {

				Log.w(TAG, "Push Analytics Response code : " + response);
				// Analytics added
				if ( response.equals("200")) {
					Log.w(TAG, "Push Analytics updated successfully .");
				}
				else{
		    		Log.e(TAG, "Push Received error : " + response);
		    	}
				
			}

			@Override
			public void onError(Integer errorCode, String errorMessage) {
				Log.e(TAG, "Push Received error " + errorMessage);

			}

		});

	}

}
