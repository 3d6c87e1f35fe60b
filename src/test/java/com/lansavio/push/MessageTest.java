/*
 * Tests PBMsg and setMsgReceiver. PBMsg stores the push's u value as custom data, starts the
 * package's MESSAGE activity with clear-top and single-top flags, and then finishes.
 * setMsgReceiver keeps only receivers declared in the manifest.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageTest extends PushTestCase {

	@Test
	public void pbMsgOpensTheAppsMessageActivityWithTheCustomData() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		Bundle pushData = new Bundle();
		pushData.putString("message", "Hello");
		pushData.putString("u", "https://example.org/offer");
		Intent opened = new Intent(app, PBMsg.class);
		opened.putExtra("pushData", pushData);

		// create alone is enough. PBMsg does its work during creation.
		ActivityController<PBMsg> msg = Robolectric.buildActivity(PBMsg.class, opened).create();

		assertEquals("https://example.org/offer", Lansavio.getInstance().getCustomData());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.lansavio.push.MESSAGE", started.getAction());
		// Masks the flags, so other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertEquals("Hello", started.getBundleExtra("pushData").getString("message"));
		assertTrue(msg.get().isFinishing());
	}

	@Test
	public void onlyADeclaredReceiverIsKept() throws Exception {
		Lansavio.init(app, SENDER_ID, APP_ID);
		declareAppReceiver();
		Lansavio.getInstance().setMsgReceiver(AppReceiver.class);

		// The undeclared receiver is refused, and the receiver set before it stays.
		Lansavio.getInstance().setMsgReceiver(Undeclared.class);

		awaitLog("Lansavio", "AndroidManifest.xml missing required receiver: " + Undeclared.class.getCanonicalName());
		assertEquals(AppReceiver.class, Lansavio.getInstance().getMsgReceiver());
	}

	@Test
	public void aDeclaredNestedReceiverIsKept() {
		Lansavio.init(app, SENDER_ID, APP_ID);
		declareReceiver(Nested.class);

		Lansavio.getInstance().setMsgReceiver(Nested.class);

		assertEquals(Nested.class, Lansavio.getInstance().getMsgReceiver());
	}

	/**
	 * getName of a nested class contains '$' while getCanonicalName has '.'. This case checks that
	 * a declared nested receiver is still accepted.
	 */
	public static class Nested extends AppReceiver {
	}

	public static class Undeclared extends BroadcastReceiver {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
		}
	}
}
