package com.lansavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.lansavio.api.ApiServer;
import com.lansavio.push.PushTestCase;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app with Robolectric as its Android host, against the API server stand-in:
 * mvn -B -q test -Dtest=ExampleRun [-Dexample.message=…] [-Dexample.u=…] [-Dexample.aid=…]
 * It does the host's part (it hands started services and activities their intents, and taps the
 * notification) and prints what each step gave.
 */
@RunWith(ExampleRun.Host.class)
public class ExampleRun extends PushTestCase {

	/** Robolectric with the example's manifest instead of the library's. */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		/**
		 * Robolectric takes the merged manifest and the resource apk from these properties, so the
		 * example app's own manifest and resources are loaded instead of the library's.
		 */
		@Override
		protected Properties getBuildSystemApiProperties() {
			Properties properties = new Properties();
			properties.setProperty("android_merged_manifest", "example/AndroidManifest.xml");
			properties.setProperty("android_resource_apk", "target/robolectric/example.apk");
			return properties;
		}
	}

	/**
	 * Index of the first ExampleReceiver log entry not yet printed. It carries over between
	 * printReceiver calls, so each entry is printed once.
	 */
	private int logged;

	@Test
	public void run() throws Exception {
		Bundle push = new Bundle();
		push.putString("message", System.getProperty("example.message", "Hello from Lansavio"));
		push.putString("u", System.getProperty("example.u", "https://example.org/offer"));
		push.putString("PUSHANALYTICS", System.getProperty("example.aid", "42"));
		// The conditions passed to await read the devices and stats maps of this record.
		final ApiServer.App held = server.app(ExampleActivity.APPLICATION_ID);

		System.out.println("1. The app starts: ExampleActivity calls Lansavio.init and setMsgReceiver");
		// Uses the package's launch intent, so ExampleActivity starts as the launcher would start
		// it. setup runs onCreate, and onCreate calls Lansavio.init.
		ActivityController<ExampleActivity> main = Robolectric.buildActivity(ExampleActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		runStartedServices();
		// Read only after the started services have run, which is when registration has been
		// handed its intent.
		final String regId = GCMRegistrar.getRegistrationId(app);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return held.devices.containsKey(regId);
			}
		});
		printReceiver();
		System.out.println("   server holds device " + regId + " " + held.devices.get(regId).fields);

		System.out.println("2. GCM delivers the push " + push);
		push(push);
		// GCMIntentService.onMessage sends the "r" stat with the push's PUSHANALYTICS value, so
		// this key shows the received-push report reached the server.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return held.stats.containsKey("r");
			}
		});
		printReceiver();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// Takes the last entry of the manager's list as the notification for this push.
		Notification notification = posted.get(posted.size() - 1);
		System.out.println("   notification: title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\", text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
		System.out.println("   server stats " + held.stats);

		System.out.println("3. The user taps the notification");
		// Firing the content intent is the tap. The "o" stat waited on next is the open report.
		notification.contentIntent.send();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return held.stats.containsKey("o");
			}
		});
		printReceiver();
		System.out.println("   server stats " + held.stats);

		// On MSG_OPENED, ExampleReceiver starts PBMsg with the notification's extras. That is the
		// activity intent read here.
		Intent pbMsg = shadowOf(app).getNextStartedActivity();
		// Only create is run. PBMsg starts the MESSAGE activity during creation, and the intent it
		// starts is read on the following line.
		Activity msg = Robolectric.buildActivity(activityClass(pbMsg), pbMsg).create().get();
		// PBMsg starts <package>.MESSAGE cleared to the top, single top: the app's activity gets it.
		main.newIntent(shadowOf(msg).getNextStartedActivity());
		// customData holds text only if ExampleActivity.show saw the MESSAGE action on the intent
		// passed to newIntent.
		System.out.println("4. " + msg.getClass().getSimpleName() + " opens " + app.getPackageName()
				+ ".MESSAGE; ExampleActivity shows the custom data: " + main.get().customData.getText());
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component name. An intent without a component would
		// throw NullPointerException here.
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private void printReceiver() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ExampleReceiver.TAG);
		// Starts from logged, not from 0, so each call prints only the entries added since the
		// previous call.
		for (; logged < logs.size(); logged++) {
			System.out.println("   ExampleReceiver got " + logs.get(logged).msg);
		}
	}
}
