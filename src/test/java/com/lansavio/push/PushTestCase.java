package com.lansavio.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lansavio.api.ApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.wellevo.restclient.RestClient;

/**
 * Runs the library as an app does, under Robolectric with the library's manifest, against the API
 * server stand-in; it plays Android's part of handing started services their intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestCase {

	static final String SENDER_ID = "123456789";
	static final String APP_ID = "56f6ef1c4a9efa75938b4564";

	protected Application app;
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = ApiServer.start(0);
		System.setProperty(RestClient.BASE_URL_PROPERTY, server.url());
		Field receiver = Lansavio.class.getDeclaredField("intentReceiver");
		receiver.setAccessible(true);
		receiver.set(Lansavio.getInstance(), null);
		AppReceiver.received.clear();
		ShadowLog.clear();
	}

	@After
	public void stopServer() {
		System.clearProperty(RestClient.BASE_URL_PROPERTY);
		server.stop();
	}

	/** Declares the receiver in the app's manifest. */
	void declareReceiver(Class<?> receiver) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = app.getPackageName();
		info.name = receiver.getName();
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
	}

	/** Declares AppReceiver in the app's manifest, and has Android deliver to it. */
	void declareAppReceiver() {
		declareReceiver(AppReceiver.class);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Lansavio.REG, Lansavio.MSG_RECEIVE, Lansavio.MSG_OPENED })
			filter.addAction(action);
		app.registerReceiver(new AppReceiver(), filter);
	}

	/** Hands each started service its intent, as Android would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			Class<GCMIntentService> clz = (Class<GCMIntentService>) Class.forName(component.getClassName());
			Robolectric.buildIntentService(clz, intent).create().handleIntent().destroy();
		}
		idle();
	}

	/** Lansavio.init as an app calls it, then GCM's registration and the server's answer. */
	String register() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		runStartedServices();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Preferences.getLastRegistration(app) != 0;
			}
		});
		return Preferences.getRegistrationID(app);
	}

	/** GCM delivers a push with these extras. */
	protected void push(Bundle extras) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClassName(app, GCMIntentService.class.getName());
		intent.putExtras(extras);
		app.startService(intent);
		runStartedServices();
	}

	ApiServer.App held() {
		return server.app(APP_ID);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: the client's answers come back there. */
	protected void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits until the tag has logged the message. */
	void awaitLog(final String tag, final String msg) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
					if (item.msg.equals(msg)) return true;
				return false;
			}
		});
	}
}
