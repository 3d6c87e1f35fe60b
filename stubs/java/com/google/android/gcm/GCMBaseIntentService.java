/*
 * Stand-in for GCMBaseIntentService of Google's GCM helper library (com.google.android.gcm), which
 * no registry here serves. It dispatches the intents that GCM (here GCMRegistrar's stand-in, or a
 * pushed message) starts it with to the app's callbacks. Only the members that this library calls.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + Arrays.toString(senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/**
	 * @return true to let GCM retry
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				onRegistered(this, regId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(this, error);
			} else {
				onError(this, error);
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
