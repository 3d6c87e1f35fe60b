package com.lansavio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The app's receiver in the tests: it keeps what it gets. */
public class AppReceiver extends BroadcastReceiver {

	static final List<Intent> received = new ArrayList<Intent>();

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
	}
}
