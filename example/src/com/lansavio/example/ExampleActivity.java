/*
 * Serves as the example app's launcher screen. onCreate makes a TextView the whole content, calls
 * Lansavio.init with the sender and application IDs, sets ExampleReceiver as the message receiver,
 * and then runs show on its own intent. onNewIntent runs the same show check for intents delivered
 * to the running instance.
 */
package com.lansavio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lansavio.push.Lansavio;

/**
 * The example app's activity: it starts Lansavio and, when opened for a push message, shows the
 * push's custom data.
 */
public class ExampleActivity extends Activity {

	static final String SENDER_ID = "123456789012";
	static final String APPLICATION_ID = "5a1b2c3d4e5f60718293a4b5";

	TextView customData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customData = new TextView(this);
		setContentView(customData);

		Lansavio.init(this, SENDER_ID, APPLICATION_ID);
		Lansavio.getInstance().setMsgReceiver(ExampleReceiver.class);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent);
	}

	private void show(Intent intent) {
		// Any other action leaves the text unchanged. An ordinary launch therefore shows nothing.
		if ((getPackageName() + ".MESSAGE").equals(intent.getAction())) {
			customData.setText(Lansavio.getInstance().getCustomData());
		}
	}
}
