package com.lansavio.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Generates the notification of a received push; Lansavio holds one and GCMIntentService calls it.
 */
public interface PBGenerate {

	void generateNotification(final Context context, final Intent intent, final Handler mHandler);
}
