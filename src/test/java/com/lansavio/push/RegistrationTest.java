/*
 * Exercises registration through Lansavio.init and unregister. Each test calls into the library,
 * then uses PushTestCase helpers: runStartedServices hands GCM's registration intent to the
 * service, and await spins the main looper until Preferences or the in-memory server show the
 * outcome. Assertions then read the device the server keeps per application id, the broadcasts
 * AppReceiver got, and the stored preferences.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lansavio.api.ApiServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends PushTestCase {

	@Test
	public void initRegistersWithGcmAndTheServer() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		// The receiver is set up before the started services run, so the REG broadcast that
		// follows finds it.
		declareAppReceiver();
		Lansavio.getInstance().setMsgReceiver(AppReceiver.class);
		runStartedServices();
		// This is the id GCMRegistrar.register stored, so the await polls until Preferences hold
		// the same id.
		final String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(app);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return regId.equals(Preferences.getRegistrationID(app));
			}
		});

		Intent reg = AppReceiver.received.get(0);
		assertEquals(Lansavio.REG, reg.getAction());
		assertEquals(regId, reg.getStringExtra(Lansavio.REG));
		// The server keeps the form fields of PUT /deviceToken by token, so udid, lib and platform
		// show what the library sent.
		ApiServer.Device device = held().devices.get(regId);
		assertEquals(OpenUDID_manager.getOpenUDID(), device.fields.get("udid"));
		assertEquals("1.0", device.fields.get("lib"));
		assertEquals("1", device.fields.get("platform"));
		assertEquals(SENDER_ID, Preferences.getSenderId(app));
		assertEquals(APP_ID, Preferences.getApplicationId(app));
		assertTrue(System.currentTimeMillis() - Preferences.getLastRegistration(app) < 60000);
	}

	@Test
	public void initFromAnActivityKeepsTheApplicationOnly() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Lansavio.init(activity, SENDER_ID, APP_ID);

		// assertSame shows that the application object is held rather than the activity passed in.
		assertSame(app, Lansavio.getInstance().appContext);
	}

	@Test
	public void initWithAnotherAppIdRegistersThereAtOnce() throws Exception {
		final String regId = register();

		Lansavio.init(app, SENDER_ID, "5a1b2c3d4e5f60718293a4b5");

		// The request to the server runs off the main thread, hence the polling rather than an
		// immediate check.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.app("5a1b2c3d4e5f60718293a4b5").devices.containsKey(regId);
			}
		});
	}

	@Test
	public void initWithoutAnIdThrows() {
		try {
			Lansavio.init(app, null, APP_ID);
			fail();
		} catch (NullPointerException e) {
			assertEquals("Please set the SenderID constant and recompile the app.", e.getMessage());
		}
		try {
			Lansavio.init(app, SENDER_ID, null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("Please set the ApplicationID constant and recompile the app.", e.getMessage());
		}
	}

	@Test
	public void laterInitRefreshesAnOldServerRegistration() throws Exception {
		String regId = register();
		// Fifteen minutes ago lies past the ten-minute window, so init refreshes; clearing the
		// fields makes the resend visible.
		long fifteenAgo = System.currentTimeMillis() - 15 * 60000;
		Preferences.setLastRegistration(app, fifteenAgo);
		held().devices.get(regId).fields.clear();

		Lansavio.init(app, SENDER_ID, APP_ID);
		awaitLog("PBRegister", "Device ID is registered already : " + regId);

		// The server knew the token (200): the fields are sent again, the time stays.
		assertEquals("1.0", held().devices.get(regId).fields.get("lib"));
		// The known token answers 200, so the last registration time keeps the value set above.
		assertEquals(fifteenAgo, Preferences.getLastRegistration(app));
	}

	@Test
	public void laterInitWithinTenMinutesSendsNothing() throws Exception {
		register();
		// Three minutes ago lies inside the ten-minute window.
		Preferences.setLastRegistration(app, System.currentTimeMillis() - 3 * 60000);
		// The pool's task count before and after init shows that no AsyncTask was submitted; the
		// next line shows no service was started either.
		long tasks = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount();

		Lansavio.init(app, SENDER_ID, APP_ID);

		assertEquals(tasks, ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getTaskCount());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void unregisterForgetsTheDevice() throws Exception {
		String regId = register();

		Lansavio.getInstance().unregister();
		runStartedServices();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the stored id becomes the empty string.
				return Preferences.getRegistrationID(app).isEmpty();
			}
		});

		assertEquals(0, Preferences.getLastRegistration(app));
		assertFalse(held().devices.containsKey(regId));
		// GCMRegistrar answers "" when it holds no id.
		assertEquals("", com.google.android.gcm.GCMRegistrar.getRegistrationId(app));
	}
}
