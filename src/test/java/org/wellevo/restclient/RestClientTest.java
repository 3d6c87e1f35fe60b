/*
 * Tests RestClient against an ApiServer started on a free port for each test; the base URL system
 * property points the client at it. The listener records each answer in outcome as a string, the
 * response or "code message", and awaitOutcome spins the main looper until one arrives.
 */
package org.wellevo.restclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansavio.api.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.wellevo.restclient.listener.OnRestResponse;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	private ApiServer server;
	private final List<String> outcome = new ArrayList<String>();

	private final OnRestResponse listener = new OnRestResponse() {
		public void onResponse(String response) {
			outcome.add(response);
		}

		public void onError(Integer errorCode, String message) {
			outcome.add(errorCode + " " + message);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty(RestClient.BASE_URL_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(RestClient.BASE_URL_PROPERTY);
	}

	@Test
	public void putSendsHeadersAndParamsAndReportsTheStatus() throws Exception {
		// The requests still reach the local server, because the base URL property set in
		// startServer takes over.
		RestClient client = new RestClient("https://api.lansavio.com");
		client.addHeader("x-lansavio-appid", "app 1");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// "&" and "ü" check the form encoding: the server decodes the body and keeps the device
		// field under token "t&1".
		params.add(new BasicNameValuePair("token", "t&1"));
		params.add(new BasicNameValuePair("device", "Pixel ü"));

		client.put("deviceToken", params, listener);
		awaitOutcome();
		// The same token a second time finds the device, so the server answers 200 after the first
		// 201, giving "[201, 200]".
		client.put("deviceToken", params, listener);
		awaitOutcome();

		assertEquals("[201, 200]", outcome.toString());
		assertEquals("Pixel ü", server.app("app 1").devices.get("t&1").fields.get("device"));
	}

	@Test
	public void putReportsAnErrorWhenNothingListens() throws Exception {
		// With nothing listening the request fails, and the error code arrives as null, so the
		// outcome starts with "null ".
		server.stop();

		new RestClient("https://api.lansavio.com").put("stats", new ArrayList<NameValuePair>(), listener);
		awaitOutcome();

		assertEquals("null ", outcome.get(0).substring(0, 5));
	}

	/**
	 * Waits up to 1000 rounds of 10 ms (about ten seconds) for the outcome to grow. It returns
	 * quietly on timeout, which leaves the assertion to fail.
	 */
	private void awaitOutcome() throws InterruptedException {
		int before = outcome.size();
		for (int i = 0; i < 1000 && outcome.size() == before; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
