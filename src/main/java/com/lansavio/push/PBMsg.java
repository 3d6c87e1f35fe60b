package com.lansavio.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * This activity only keeps the push bundle for Lansavio.getCustomData(), relaunches the app's
 * activity registered for the "<package>.MESSAGE" action,
 * passes the push extras on, then closes itself.
 */
public class PBMsg extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the push bundle for Lansavio.getCustomData()
		Lansavio.getInstance().onPush(this);
		
		Intent intent = new Intent();
		String pkgName = getApplicationContext().getPackageName();
		String intentAction = pkgName + ".MESSAGE";

		intent.setAction(intentAction);
		// If the target activity is already in the task, the activities above it are cleared and
		// it receives the intent instead of a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		intent.putExtras(getIntent().getExtras());

		// Start default activity
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.getLogger(this.getClass().getSimpleName()).severe(
					"Can't launch activity. Are you sure you have an activity with '"
							+ intentAction + "' action in your manifest?");

		}
		
		// The activity finishes even when the launch fails, so it never stays on screen.
		finish();
	}

}
