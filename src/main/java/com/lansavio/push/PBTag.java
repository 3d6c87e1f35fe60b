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
 * Adds tags to and removes tags from the current device on the Lansavio server.
 */
public class PBTag {

    private static final String TAG = "PBTag";

    /**
     * Add tag to current device
     *
     * @param tag the tag to add
     * @param alias the device alias; when null the stored registration token is sent instead
     */
    static void tag(Context context, final String tag, final String alias) {
        // The request is asynchronous, so this method returns before the server answers; the
        // outcome is only logged and never reported to the caller.
        Log.w(TAG, "Tagging Device on Lansavio Server ..");
        RestClient rest = new RestClient(Lansavio.API_URL);
        String rpc = "tag";
        rest.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // identify the device by alias or by its token
        if(alias != null){
            params.add(new BasicNameValuePair("alias",alias));
        }else {
            // Until registration has stored a token, this sends the empty default that Preferences
            // returns.
            params.add(new BasicNameValuePair("token", Preferences.getRegistrationID(context)));
        }
        // set the tag 
        params.add(new BasicNameValuePair("tag", tag));
        // add the platform, 1 to Android
        params.add(new BasicNameValuePair("platform", "1"));
        // The tag is added with a PUT to the "tag" path, with the app id in the x-lansavio-appid
        // header.
        rest.put(rpc, params, new OnRestResponse() {
            @Override
            public void onResponse(String response) {
                Log.w(TAG, "Tagging Device Response code : " + response);
                // The listener receives the response code as a string, so only an exact "200"
                // counts as success; any other code is logged as an error.
                if (response.equals("200")) {
                    Log.w(TAG, "Tagged on Lansavio Server with : " + tag);
                } else {
                    Log.e(TAG, "Tagging error : " + response);
                }

            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                Log.e(TAG, "Tagging error " + errorMessage);
            }

        });
    }

    /**
     * Remove Current Device from a tag
     *
     * @param tag the tag to remove
     * @param alias the device alias; when null the stored registration token is sent instead
     */
    static void untag(final Context context, final String tag, final String alias) {
        Log.w(TAG, "unTagging Device on Lansavio Server ..");
        RestClient rest = new RestClient(Lansavio.API_URL);
        // The parameters match tag; only this "tag/del" path makes the server remove the tag
        // instead of adding it.
        String rpc = "tag/del";
        rest.addHeader("x-lansavio-appid", Preferences.getApplicationId(context));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // identify the device by alias or by its token
        if(alias != null){
            params.add(new BasicNameValuePair("alias",alias));
        }else {
            params.add(new BasicNameValuePair("token", Preferences.getRegistrationID(context)));
        }
        // set the tag 
        params.add(new BasicNameValuePair("tag", tag));
        // add the platform, 1 to Android
        params.add(new BasicNameValuePair("platform", "1"));
        // As with tag, the result is only logged and untag returns before the server answers.
        rest.put(rpc, params, new OnRestResponse() {
            @Override
            public void onResponse(String response) {
                Log.w(TAG, "unTagging Device Response code : " + response);
                if (response.equals("200")) {
                    Log.w(TAG, "unTagging on Lansavio Server with : " + tag);
                } else {
                    Log.e(TAG, "unTagging error : " + response);
                }

            }

            @Override
            public void onError(Integer errorCode, String errorMessage) {
                Log.e(TAG, "unTagging error " + errorMessage);
            }

        });

    }
}
