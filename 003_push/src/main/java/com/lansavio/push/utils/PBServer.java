/*
 * Sends JSON PUT requests over HTTPS to the push server to register, unregister or set
 * subscription fields, and reports the outcome as a boolean. Each public method delegates to
 * executeRequest. It builds a flat JSON object from the key/value pairs and sends it to the API
 * base URL plus the endpoint. It turns any status other than 200 or 201 into an IOException. After
 * a successful "register" or "unregister" call it also updates the registered-on-server flag
 * through GCMRegistrar. Only register retries, using a jittered exponential backoff.
 */
package com.lansavio.push.utils;

import android.content.Context;
import android.util.Pair;

import com.lansavio.google.gcm.GCMRegistrar;
import com.lansavio.push.Lansavio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * Server helper.
 */
public class PBServer {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public static boolean register(final Context context,
			final List<Pair<String, String>> params) {
		// The delay starts at 2000 ms plus 0–999 ms of jitter and doubles after each failure.
		// Starting at 2500, for example, the sleeps before attempts 2 to 5 are 2500, 5000, 10000
		// and 20000 ms.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("Attempt #" + i + " to register");
			try {
				// send a register request
				executeRequest(context, params, "register", "PUT");
				return true;
			} catch (IOException lIOException) {
				Log.e("Failed to register on attempt " + i + " "
						+ lIOException.getMessage());
				// After the fifth failure the method returns at once instead of sleeping again.
				if (i == MAX_ATTEMPTS) {
					// We tried and failed after MAX_ATTEMPTS
					return false;
				}
				try {
					Log.d("Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e) {
					Log.d("Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so callers can still see the interruption after
					// the retries are abandoned.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}

		}

		// Java requires a return after the loop, even though every path through the loop already
		// returns.
		return false;
	}

	/**
	 * Makes a single attempt with no retry. Any IOException, including a status other than 200 or
	 * 201, yields false.
	 */
	public static boolean unregister(final Context context,
			final List<Pair<String, String>> params) {
		try {
			// send an unregister request
			executeRequest(context, params, "unregister", "PUT");
			// The device has been unregistered on the App server
			return true;
		} catch (IOException lIOException) {
			Log.e(lIOException.getMessage());
			return false;
		}
	}

	/**
	 * sets the value of a particular subscription field
	 * 
	 * @param context
	 * @param field endpoint of the field
	 * @param params body parameters
	 * @return true if the request succeeded
	 */
	public static boolean setField(final Context context, String field,
			final List<Pair<String, String>> params) {
		try {
			// send a server request
			executeRequest(context, params, field, "PUT");
			return true;
		} catch (IOException lIOException) {
			Log.e(lIOException.getMessage());
			return false;
		}
	}

	/**
	 * Escapes backslashes and quotes so a value stays inside its JSON string.
	 */
	private static String escapeJson(final String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added before quotes are not doubled
		// again; for example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Method used to execute the HTTPS requests.
	 */
	private static void executeRequest(final Context context,
			final List<Pair<String, String>> params, final String endPoint,
			final String method) throws IOException {
		HttpsURLConnection lConnection = null;
		try {
			String lBaseUrl = PBConstants.API_URL;
			URL lUrl = new URL(lBaseUrl + endPoint);
			StringBuilder bodyBuilder = new StringBuilder();
			Log.i(method + " Request : " + lBaseUrl + endPoint);
			// Constructing the body builder params
			bodyBuilder.append("{");
			// Every value is written as a JSON string, so [("token","x"),("lang","en")] yields
			// {"token":"x","lang":"en"} and an empty list yields {}. A null key or value appears
			// as the text null inside quotes.
			Iterator<Pair<String, String>> iterator = params.iterator();
			// Constructing the body builder using the params
			while (iterator.hasNext()) {
				Pair<String, String> param = iterator.next();
				bodyBuilder.append('"').append(escapeJson(param.first)).append("\":");
				bodyBuilder.append('"').append(escapeJson(param.second)).append('"');
				if (iterator.hasNext()) {
					bodyBuilder.append(',');
				}
			}
			bodyBuilder.append("}");
			String msg = bodyBuilder.toString();
			Log.i("Body builder msg original ; " + msg);
			// Setup the connection.
			lConnection = (HttpsURLConnection) lUrl.openConnection();
			lConnection.setDoInput(true);
			lConnection.setDoOutput(true);

			lConnection.setRequestMethod(method);

			lConnection.setReadTimeout(10000);
			lConnection.setConnectTimeout(10000);
			// Uses the same default-charset bytes that are written below, so the declared length
			// matches the body exactly.
			lConnection.setFixedLengthStreamingMode(msg.getBytes().length);
			lConnection.setRequestProperty("Content-Type", "application/json");
			lConnection.addRequestProperty("x-lansavio-appid",
					Lansavio.sharedInstance().appId);
			Log.i("Request application ID :" + Lansavio.sharedInstance().appId);
			// Send request.
			OutputStream os = lConnection.getOutputStream();
			os.write(msg.getBytes());
			os.flush();
			os.close();

			// Receive response.
			int lResponseCode = lConnection.getResponseCode();

			// Any other status, including other 2xx codes, surfaces as an IOException, which makes
			// register retry.
			if (lResponseCode != 200
					&& lResponseCode != 201) {
				throw new IOException("Post failed with error code "
						+ lResponseCode);
			}

			// The endpoint match is exact, so setField calls on other endpoints never change the
			// registration state.
			if (endPoint.equals("register")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				Log.i("Registered on Lansavio successfully with appID: "
						+ Lansavio.sharedInstance().appId);
				Log.i(endPoint + " Response: " + lResponseCode + " : "
						+ lConnection.getResponseMessage());
			} else if (endPoint.equals("unregister")) {
				GCMRegistrar.setRegisteredOnServer(context, false);
				Log.i("unRegistered from Lansavio appID:"
						+ Lansavio.sharedInstance().appId + " successfully.");
				Log.i(endPoint + " Response: " + lResponseCode + " : "
						+ lConnection.getResponseMessage());
			} else {
				Log.i(endPoint + " Response: " + lResponseCode + " : "
						+ lConnection.getResponseMessage());
			}
		} finally {
			// Runs on success and on every exception; the connection is still null if building the
			// URL failed before it was opened.
			if (lConnection != null) {
				lConnection.disconnect();
			}
		}
	}

}
