/*
 * Tests the received-push path. The "r" stat reaches the server, the receiver gets the extras as a
 * HashMap, and notifications are posted under IDs counted up from 1002. The tests also cover the
 * custom layout builder and the "o" stat and MSG_OPENED broadcast sent when a notification is
 * tapped. Each test reads notifications back from the shadow NotificationManager by ID.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class NotificationTest extends PushTestCase {

	/**
	 * A null aid leaves PUSHANALYTICS out. The stat is then sent with a null value.
	 */
	private Bundle extras(String message, String aid) {
		Bundle extras = new Bundle();
		extras.putString("message", message);
		if (aid != null) extras.putString("PUSHANALYTICS", aid);
		return extras;
	}

	private Notification posted(int id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	/**
	 * Compares the whole list, so the count and the order of reports both have to match.
	 */
	private void awaitStats(final String stats, final List<String> aids) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return aids.equals(held().stats.get(stats));
			}
		});
	}

	@Test
	public void pushIsReportedAndPosted() throws Exception {
		register();
		declareAppReceiver();
		Lansavio.getInstance().setMsgReceiver(AppReceiver.class);

		push(extras("Hello", "a1"));
		// The stored message ID defaults to 1001, so the two pushes are posted as 1002 and 1003.
		push(extras("Again", "a2"));
		awaitStats("r", Arrays.asList("a1", "a2"));

		Intent received = AppReceiver.received.get(0);
		assertEquals(Lansavio.MSG_RECEIVE, received.getAction());
		assertEquals("Hello", ((HashMap<?, ?>) received.getSerializableExtra(Lansavio.MSG_RECEIVE)).get("message"));
		Notification first = posted(1002);
		Bundle shown = first.extras;
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()),
				shown.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", shown.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ticker is the app's new_push_message string, not the push text. PBNotification
		// passes that string as the builder's message, while setLatestEventInfo uses the original
		// text "Hello".
		assertEquals("New push message", first.tickerText.toString());
		// The push has no "i" key, so getSmallIcon falls back to the manifest icon.
		assertEquals(app.getApplicationInfo().icon, first.icon);
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("Again", posted(1003).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent is a broadcast to MsgReceiver with action MSG_OPEN, carrying the push
		// under pushData.
		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(Lansavio.MSG_OPEN, open.getAction());
		assertEquals(MsgReceiver.class.getName(), open.getComponent().getClassName());
		assertEquals("a1", open.getBundleExtra("pushData").getString("PUSHANALYTICS"));
	}

	@Test
	public void pushWithoutReceiverOrAnalyticsAndWithCancel() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		Bundle extras = extras("Hello", null);
		// With cancel set to "false", the notification is posted without auto-cancel.
		extras.putString("cancel", "false");

		push(extras);
		// No PUSHANALYTICS key means msg.get returns null. The server therefore records one null
		// entry.
		awaitStats("r", Collections.<String>singletonList(null));

		// No receiver is set, so onMessage sends no MSG_RECEIVE broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(0, posted(1002).flags & Notification.FLAG_AUTO_CANCEL);
	}

	@Test
	public void customNotificationShowsTheAppsLayout() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		PBGenerateCustomNotification custom = new PBGenerateCustomNotification();
		custom.layout = id("custom_notification", "layout");
		custom.titleId = id("title", "id");
		custom.messageId = id("message", "id");
		custom.iconId = id("icon", "id");
		custom.icondId = android.R.drawable.sym_def_app_icon;
		Lansavio.getInstance().setNotificationBuilder(custom);

		push(extras("Hello", "a1"));

		Notification n = posted(1002);
		assertEquals(custom.layout, n.contentView.getLayoutId());
		// Applying the RemoteViews inflates the layout, so its text and image views can be read.
		View view = n.contentView.apply(app, new FrameLayout(app));
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()),
				((TextView) view.findViewById(custom.titleId)).getText().toString());
		assertEquals("Hello", ((TextView) view.findViewById(custom.messageId)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(custom.iconId)).getDrawable());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void openingTheNotificationIsReportedAndPassedOn() throws Exception {
		register();
		declareAppReceiver();
		Lansavio.getInstance().setMsgReceiver(AppReceiver.class);
		push(extras("Hello", "a1"));
		// Drops the MSG_RECEIVE broadcast, so index 0 below is the open broadcast.
		AppReceiver.received.clear();

		posted(1002).contentIntent.send();
		awaitStats("o", Arrays.asList("a1"));

		Intent opened = AppReceiver.received.get(0);
		assertEquals(Lansavio.MSG_OPENED, opened.getAction());
		assertEquals("Hello", opened.getBundleExtra("pushData").getString("message"));
		assertEquals("a1", ((HashMap<?, ?>) opened.getSerializableExtra(Lansavio.MSG_OPEN)).get("PUSHANALYTICS"));
	}

	@Test
	public void openingWithoutReceiverOnlyLogs() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		push(extras("Hello", null));

		posted(1002).contentIntent.send();
		awaitStats("o", Collections.<String>singletonList(null));

		awaitLog("MsgReceiver", "No intent receiver set, not sending com.lansavio.MSG_OPENED");
	}

	/**
	 * Returns 0 when the test app has no resource with this name and type.
	 */
	private int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
