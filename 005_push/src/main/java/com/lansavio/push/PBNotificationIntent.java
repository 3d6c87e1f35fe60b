/*
 * Turns a push payload Bundle and its message text into an Android Notification and hands it to a
 * NotificationBuildListener instead of posting it. buildNotification stores the context in a
 * static field and, for inbox-style pushes, appends the text to a static list that outlives each
 * call. createNotification then makes one NotificationCompat.Builder, kept in a field, and the
 * icon, custom-layout, action-button, poll, big-picture and big-text helpers change it in turn.
 * The first style helper that returns a built Notification ends the flow; otherwise title, inbox
 * lines or plain text are applied and the builder is built. setNotificationBuildListener must be
 * called before buildNotification, because every path ends at the listener.
 */
package com.lansavio.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lansavio.push.utils.Log;
import com.lansavio.push.utils.utils;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PBNotificationIntent {

	/**
	 * Static, so it is shared by all instances and read by the static getApplicationName and
	 * setTextColor; it stays null until the first buildNotification call.
	 */
	private static Context context;

	private NotificationBuildListener mNotificationBuildListener;
	/**
	 * Recreated by each createNotification call; every helper writes into this instance and
	 * assumes it is already set.
	 */
	private NotificationCompat.Builder builder;
	/**
	 * Texts of consecutive inbox-style pushes, kept across instances because it is static; any
	 * push without the inboxStyle key resets it to null.
	 */
	public static ArrayList<String> notificationsArray;

	/**
	 * Example: pushes A, B and C carrying inboxStyle leave the list as [A, B, C]; a fourth push
	 * without the key clears it before that push is built.
	 */
	public void buildNotification(Context ctx, Bundle data, String appName, String Text) {
		if (null != data.getString("inboxStyle")) {
			if (notificationsArray == null) {
				notificationsArray = new ArrayList<String>();
			}
			notificationsArray.add(Text);

		}
		else {
			notificationsArray = null;
		}
		// Must be set before createNotification, since every helper and getApplicationName read
		// the static context.
		context = ctx;
		createNotification(data, Text);
	}

	/**
	 * StatusBar Small Icon Generation Try to decode sIco Notification Field
	 * first if no result you can use a custom icon in your app src folder
	 */
	private int generateSmallIconId(Bundle data) {
		// sIco takes precedence over customIcon; if both are absent, null is passed to the
		// resource lookup.
		String smallIcon = null != data.getString("sIco") ? data.getString("sIco") : data.getString("customIcon");
		int smallIconId = utils.getResourceIcon(smallIcon, context);

		// If no icons were found, try using ic_stat_lansavio_sicon
		if (0 == smallIconId) {
			// Each fallback runs only while the id is still 0, which is what getIdentifier returns
			// for an unknown name.
			smallIconId = context.getResources().getIdentifier("ic_stat_lansavio_sicon", "drawable",
					context.getPackageName());
		}

		// If no icons were found, try using white_notification_icon
		if (0 == smallIconId) {
			smallIconId = context.getResources().getIdentifier("white_notification_icon", "drawable",
					context.getPackageName());
		}
		// If lansavio Icon not found or not declared use default system icon
		if (0 == smallIconId) {
			// Fixed numeric resource id used as a last resort, so the builder always gets a
			// nonzero small icon.
			smallIconId = 17301598;
		}
		return smallIconId;
	}

	/**
	 * StatusBar Large Icon Generation Try to decode lIco Notification Field
	 * first if no result you can use a custom large icon in your app src
	 * folder
	 */
	private Bitmap generateLargeIconId(Bundle data) {
		// Returning null here makes createNotification skip setLargeIcon.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}
		Bitmap largeIcon = null;

		// Try to get Icon from Notification Data first (URL)
		String largeIcon_uri = null != data.getString("lIco") ? data.getString("lIco") : data.getString("largeIcon");
		if (null == largeIcon_uri) {
			// Without a payload value, an app resource name is passed to the same loader that
			// handles URLs.
			largeIcon_uri = "ic_lansavio_licon";
		}

		// get display dimension in dependence of Android version
		int largeIconResize = 64;
		// Stays 64 pixels on older versions; later versions read a system dimension, and the cast
		// drops any fraction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// system notification large icon dimension
			largeIconResize = (int)context.getResources().getDimension(17104902);
		}

		// A null result here leaves largeIcon null, so no large icon is set.
		Bitmap largeIconBitmap = utils.getORdownloadIcon(largeIcon_uri, context, largeIconResize);

		if (null != largeIconBitmap) {
			largeIcon = largeIconBitmap;
		}
		return largeIcon;
	}

	/**
	 * Returns a built Notification only when a picture key is present and the image loads; null
	 * tells createNotification to try big text next. With the BigPictureStyle key the image URL
	 * comes from imgUrl, even if bigPicture is also present. The title falls back from
	 * customNotificationTitle to nTitle and is written to both the expanded and collapsed views.
	 */
	private Notification checkBigPictureStyle(Bundle data, String Text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}
		String imageUri = null;
		Notification notification;
		if (null != data.getString("BigPictureStyle")) {
			imageUri = data.getString("imgUrl");
		}
		else if (null != data.getString("bigPicture")) {
			imageUri = data.getString("bigPicture");
		}
		else {
			return null;
		}
		Log.i("Set Big Picture");
		Bitmap loadedImage = utils.getORdownloadIcon(imageUri, context, -1);
		if (loadedImage == null) {
			return null;
		}
		else {
			NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
			// Set Custom Title
			if (null != data.getString("customNotificationTitle")) {
				notiStyle.setBigContentTitle(data.getString("customNotificationTitle"));
				builder.setContentTitle(data.getString("customNotificationTitle"));
			}
			// Default Title
			else
				if (null != data.getString("nTitle")) {
					notiStyle.setBigContentTitle(data.getString("nTitle"));
					builder.setContentTitle(data.getString("nTitle"));
				}

			// Custom SummaryText
			if (null != data.getString("summaryText")) {
				notiStyle.setSummaryText(data.getString("summaryText"));
			}
			else if (null != data.getString("nSumm")) {
				notiStyle.setSummaryText(data.getString("nSumm"));
			}
			else {
				// Summary precedence is summaryText, then nSumm, then the message text itself.
				notiStyle.setSummaryText(Text);
			}

			notiStyle.bigPicture(loadedImage);
			builder.setContentText(Text);
			builder.setStyle(notiStyle);

			// Building here means createNotification returns early and skips its own title, inbox
			// and plain-text handling.
			notification = builder.build();
			return notification;
		}
	}

	// Safe get color on numeric RGB form the payload
	private static Integer safeGetColorFromHex(Bundle gcmBundle, String colorKey) {
		try {
			if (gcmBundle != null && gcmBundle.getString(colorKey) != null) {
				return new BigInteger(gcmBundle.getString(colorKey), 16).intValue();
			}
		} catch (Throwable t) {
		}
		return null;
	}

	private static void setTextColor(RemoteViews customView, Bundle gcmBundle, int viewId, String colorPayloadKey,
			String colorDefaultResource) {
		// A payload color wins; otherwise the app color resource named by colorDefaultResource is
		// used; if neither exists, the layout's own text color stays.
		Integer color = safeGetColorFromHex(gcmBundle, colorPayloadKey);
		if (color != null) {
			customView.setTextColor(viewId, color);
		}
		else {
			int colorId = context.getResources().getIdentifier(colorDefaultResource, "color", context.getPackageName());
			if (colorId != 0) {
				customView.setTextColor(viewId, AndroidSupportV4Compat.ContextCompat.getColor(context, colorId));
			}
		}
	}

	// Generate Custom Layout
	private void checkCustomView(Bundle data, NotificationCompat.Builder builder, String Text) throws Throwable {
		// Acts only when the payload has "cl". If cl_l names an app layout, only title and body
		// are filled; otherwise the bundled layout also gets text colors and image placement. It
		// ends by clearing any style set so far, though later helpers may still set one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		if (null != data.getString("cl")) {
			String jsonStrBgImage = null;
			Bitmap bg_image = null;
			jsonStrBgImage = data.getString("cl_bg", null);
			if (jsonStrBgImage != null) {
				// The background image is downloaded only when cl_bg is given; otherwise bg_image
				// stays null and null is what reaches setImageViewBitmap.
				bg_image = utils.downloadBitmap(jsonStrBgImage, context, -1);
			}

			RemoteViews customView;
			int notificationLayout = 0;
			if (data.getString("cl_l") != null) {
				// An unknown layout name resolves to 0, which sends control to the bundled layout
				// branch.
				notificationLayout = context.getResources().getIdentifier(data.getString("cl_l"), "layout",
						context.getPackageName());
			}
			if (notificationLayout != 0) {
				customView = new RemoteViews(context.getPackageName(), notificationLayout);

				if (null != data.getString("nTitle")) {
					customView.setTextViewText(R.id.lansavio_cv_not_title, data.getString("nTitle"));
				}
				else {
					// Without nTitle, the title falls back to the app label.
					customView.setTextViewText(R.id.lansavio_cv_not_title, getApplicationName());
				}
				customView.setTextViewText(R.id.lansavio_cv_not_body, Text);

				builder.setContent(customView);
			}
			else {
				customView = new RemoteViews(context.getPackageName(), R.layout.lansavio_not_layout);

				if (null != data.getString("nTitle")) {
					customView.setTextViewText(R.id.lansavio_cv_not_title, data.getString("nTitle"));
				}
				else {
					customView.setTextViewText(R.id.lansavio_cv_not_title, getApplicationName());
				}
				customView.setTextViewText(R.id.lansavio_cv_not_body, Text);
				setTextColor(customView, data, R.id.lansavio_cv_not_title, "tc", "lansavio_cl_title_color");
				setTextColor(customView, data, R.id.lansavio_cv_not_body, "bc", "lansavio_cl_body_color");

				String alignSetting = null;
				// The payload img_align value overrides the app string resource; only the exact
				// value "right" moves the image, and anything else, including null, keeps it left.
				if (data.getString("img_align") != null) {
					alignSetting = data.getString("img_align");
				}
				else {
					int iAlignSetting = context.getResources().getIdentifier("lansavio_cl_img_align", "string",
							context.getPackageName());
					if (iAlignSetting != 0) alignSetting = context.getResources().getString(iAlignSetting);
				}

				if ("right".equals(alignSetting)) {
					// Hide left aligned image
					customView.setViewPadding(R.id.lansavio_cl_img_align_layout, -5000, 0, 0, 0);

					// Show right aligned image
					customView.setImageViewBitmap(R.id.lansavio_cl_img_align_right, bg_image);
					customView.setViewVisibility(R.id.lansavio_cl_img_align_right, View.VISIBLE);
					customView.setViewVisibility(R.id.lansavio_cl_img, View.GONE);
				}
				else {
					// Display left aligned image
					customView.setImageViewBitmap(R.id.lansavio_cl_img, bg_image);
				}

				builder.setContent(customView);
			}
			builder.setStyle(null);
		}
	}

	/**
	 * Builds only when bigText is present and returns null otherwise. With keepText, the message
	 * is kept above the long text: Text "Sale" and bigText "Details" give "Sale\n\nDetails". Title
	 * and summary fall back in the same order as the big-picture style.
	 */
	private Notification checkBigTextStyle(Bundle data, String Text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}
		Notification notification;
		NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
		if (null != data.getString("bigText")) {

			if (null != data.getString("keepText")) {
				notiStyle.bigText(Text + "\n\n" + data.getString("bigText"));
				Log.i(Text + "\n\n" + data.getString("bigText"));
			}
			else {
				notiStyle.bigText(data.getString("bigText"));
			}

			// CustomTitle
			if (null != data.getString("customNotificationTitle")) {
				notiStyle.setBigContentTitle(data.getString("customNotificationTitle"));
				builder.setContentTitle(data.getString("customNotificationTitle"));
			}
			else
				if (null != data.getString("nTitle")) {
					notiStyle.setBigContentTitle(data.getString("nTitle"));
					builder.setContentTitle(data.getString("nTitle"));
				}

			// SummaryText
			if (null != data.getString("summaryText")) {
				notiStyle.setSummaryText(data.getString("summaryText"));
			}
			else if (null != data.getString("nSumm")) {
				notiStyle.setSummaryText(data.getString("nSumm"));
			}
			else {
				notiStyle.setSummaryText(Text);
			}

			builder.setContentText(Text);
			builder.setStyle(notiStyle);

			notification = builder.build();
			return notification;
		}
		return null;
	}

	// Action buttons

	@SuppressWarnings("unchecked")
	private void addActionButtons(Bundle data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}
		// actionBtns holds a JSON array of objects with action, icon and title. A JSONException or
		// an unknown class name stops the loop, but buttons added before the failure remain.
		if (data.containsKey("actionBtns")) {
			String buttons = data.getString("actionBtns");
			try {

				JSONArray buttonsArray = new JSONArray(buttons);
				for (int i = 0; i < buttonsArray.length(); i++) {
					// The request code hashes pb_n_id plus the index: id "42" with index 1 hashes
					// "421"; a missing id becomes "null1".
					JSONObject button = buttonsArray.optJSONObject(i);

					Intent Btnintent;

					/*
					 * web links open in a browser, anything else names an
					 * activity class of the app
					 */
					if (button.getString("action").startsWith("http://")
							|| button.getString("action").startsWith("https://")) {
						Btnintent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getString("action")));
						// Web buttons carry no payload extras; the flags start the browser in a
						// new, cleared task.
						Btnintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					else {
						Btnintent = new Intent(context, Class.forName(button.getString("action")));
						// A distinct action per index keeps the buttons' PendingIntents from
						// collapsing into one; the request code, named by the push, keeps a newer
						// push from replacing the extras of an older one still shown.
						Btnintent.setAction("" + i);
						Btnintent.putExtras(data);
					}

					/* Create the new PendingIntent */
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, (data.getString("pb_n_id") + i).hashCode(), Btnintent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Get Icon id
					int customId = utils.getResourceIcon(button.getString("icon"), context);

					/* finally add the new Action to the Notification */
					builder.addAction(customId, button.getString("title"), pendingOneIntent);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * The poll JSON needs q and a; t and s are optional. A JSONException thrown while parsing the
     * poll itself or reading q, t, s or a reaches the caller, while errors inside the button loop
     * are caught here, keeping the buttons already added.
     */
    @SuppressWarnings("unchecked")
    private void addPollButtons(Bundle data) throws JSONException {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}

		if (data.containsKey("poll")) {
			String pollString = data.getString("poll");
			JSONObject poll = new JSONObject(pollString);
			builder.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(poll.getString("q")))
                    .setContentText(poll.getString("q"));

			if( poll.has("t") ) {
				builder.setContentTitle(poll.getString("t"));
			}
			else{
				builder.setContentTitle("Instant Poll");
			}

            final String pollSwipe = poll.has("s") ? poll.getString("s") : "Swipe to vote";

			// Before Android N the swipe hint goes into content info; from N on it is shown as sub
			// text.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				builder.setContentInfo(pollSwipe);
			} else {
				builder.setSubText(pollSwipe);
			}
			String buttons = poll.getString("a");


			try {

                JSONArray buttonsArray = new JSONArray(buttons);
                for (int i = 0; i < buttonsArray.length(); i++) {
                    JSONObject button = buttonsArray.optJSONObject(i);
					Log.v("button:"+button+data.getString("pb_n_id"));

                    Intent Btnintent;

                    /*
                     * set the BroadcastReceiver class to handle the intent
                     * and add a data variable to the intent
                     */
                    {
                        // Poll answers are sent as broadcasts to DefaultPushHandler; the index
                        // suffix on the action keeps each button's PendingIntent distinct.
                        Btnintent = new Intent(context, DefaultPushHandler.class);
                        Btnintent.setAction("com.lansavio.POLL_OPEN" + i);
                        Btnintent.putExtra("com.lansavio.POLL_OPEN", data);
                        // The button's id travels next to the full payload bundle; the cast
                        // requires the id to be a JSON string.
                        Btnintent.putExtra("button_id", (String) button.get("id"));
                    }
                    /* Create the new PendingIntent */
                    // The request code names the push as well, so a newer poll's intents do not
                    // replace the extras of an older poll still shown.
                    PendingIntent pendingOneIntent = PendingIntent.getBroadcast(context, (data.getString("pb_n_id") + i).hashCode(), Btnintent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Get Icon id
                    int customId = 0;
					// The icon is optional; 0 is passed to addAction when it is absent.
					if( button.has("icon")) {
						customId = utils
								.getResourceIcon(button.getString("icon"), context);
					}

                    /* finally add the new Action to the Notification */
                    builder.addAction(customId, button.getString("text"), pendingOneIntent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Build a notification for the received message and hand it to the
     * notification build listener.
     *
     */
	@SuppressWarnings("deprecation")
	private void createNotification(Bundle data, String Text) {

		final String packageName = context.getPackageName();
		// Tapping the body opens the app's launch activity. Request code 0 with
		// FLAG_UPDATE_CURRENT means every notification shares this one PendingIntent.
		final Intent resultIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(packageName));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
		final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		final int icon = generateSmallIconId(data);
		final Bitmap loadedLargeImage = generateLargeIconId(data);


		// From Android O the builder is bound to the pb_notification_channel id; earlier versions
		// use the constructor without a channel.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "pb_notification_channel")
					.setContentTitle(getApplicationName()).setSmallIcon(icon)
					.setWhen(System.currentTimeMillis()).setContentIntent(resultPendingIntent);
		} else {

			builder = new NotificationCompat.Builder(context).setContentTitle(getApplicationName())
					.setSmallIcon(icon).setWhen(System.currentTimeMillis())
					.setContentIntent(resultPendingIntent);
		}

		if (data.containsKey("sound")) {
            Resources resources = context.getResources();
            int soundId = resources.getIdentifier(data.getString("sound"), "raw", packageName);
            if (soundId != 0) {
            	String sound = "android.resource://" + context.getPackageName() + "/" + soundId;
                Uri soundFile = Uri.parse(sound);
                android.util.Log.d("PB3", "Detected notification sound:" + data.getString("sound") + soundFile);
                if( soundFile != null )
                	builder.setSound(soundFile);
            }
            else {
            	builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
		if (loadedLargeImage != null) {
			Log.d("Settings large Icon to" + loadedLargeImage);
			builder.setLargeIcon(loadedLargeImage);
		}

		builder.setContentIntent(resultPendingIntent);

		try {
			// A missing accColor makes the BigInteger constructor throw; the exception is
			// swallowed and no color is set.
			BigInteger accentColor = new BigInteger(data.getString("accColor"), 16);
			if (accentColor != null) {
				builder.setColor(accentColor.intValue());
			}
		}
		catch (Throwable t) {
		}

		try {
			// Any failure while building the custom layout is ignored, and the notification is
			// still built without it.
			checkCustomView(data, builder, Text);
		}
		catch (Throwable t) {
		}

		// Action buttons and poll buttons are added to the same builder, so a payload with both
		// gets both sets of actions.
		addActionButtons(data);

		if (data.containsKey("poll")) {
            try {
                addPollButtons(data);

				String pollString = data.getString("poll");
				JSONObject poll = new JSONObject(pollString);

				// The poll question replaces the message text for every later step, so the styles
				// and plain text show the question; if addPollButtons throws, this replacement is
				// skipped.
				Text = poll.getString("q");

            } catch (JSONException e) {
                e.printStackTrace();
            }
		}

		// Style precedence is big picture, then big text, then the inbox or plain text below.
		Notification bigPictureNoti = checkBigPictureStyle(data, Text);
		if (null != bigPictureNoti) {
			mNotificationBuildListener.onNotificationReady(bigPictureNoti);
			return;
		}
		// BigText Style

		Notification bigTextNoti = checkBigTextStyle(data, Text);
		if (null != bigTextNoti) {
			mNotificationBuildListener.onNotificationReady(bigTextNoti);
			return;
		}

		// Set Custom Title
		if (null != data.getString("customNotificationTitle")) {
			builder.setContentTitle(data.getString("customNotificationTitle"));
		}
		// Default Title
		else
			if (null != data.getString("nTitle")) {
				builder.setContentTitle(data.getString("nTitle"));
			}

		// InBox Style
		if (null != data.getString("inboxStyle")) {
			// Summary word precedence is summaryText, then nLocale, then this default.
			String new_notifications = "new notifications.";
			// Custom SummaryText
			if (null != data.getString("summaryText")) {
				new_notifications = data.getString("summaryText");
			}
			else if (null != data.getString("nLocale")) {
				new_notifications = data.getString("nLocale");
			}

			// Clears every notification the app is currently showing, so only this grouped one
			// remains after it is posted.
			NotificationManagerCompat.from(context).cancelAll();
			// The count shown on the notification is the number of texts gathered so far.
			builder.setNumber(notificationsArray.size());

			if (notificationsArray.size() > 1) {

				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				int maxsize = 7; //max number to show
				int l = notificationsArray.size();
				int startfrom = (l - maxsize > 0) ? l - maxsize : 0;

				for (int i = startfrom; i < l; i++) {
					inboxStyle.addLine(notificationsArray.get(i));
				}
				inboxStyle.setSummaryText(notificationsArray.size() + " " + new_notifications);
				builder.setStyle(inboxStyle);
			}
			else {
				// A single gathered text is shown as plain content text, without InboxStyle.
				builder.setContentText(notificationsArray.get(0));
			}
		}
		else {
			builder.setContentText(Text);
		}


		final Notification summaryNotification;
		Notification notification = builder.build();

		summaryNotification = notification;

		mNotificationBuildListener.onNotificationReady(summaryNotification);


	}

	/**
	 * Reads the label through labelRes; if that lookup throws NotFoundException (for example when
	 * the label is a literal string and labelRes is 0), it asks PackageManager for the label, then
	 * falls back to "Unknown". It needs the static context set by buildNotification.
	 */
	public static CharSequence getApplicationName() {
        CharSequence applicationName;
        try {
            final int stringId = context.getApplicationInfo().labelRes;
            applicationName = context.getString(stringId);
        } catch (Resources.NotFoundException e) {
            try {
               final PackageManager pm = context.getPackageManager();
               final ApplicationInfo ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
                applicationName = pm.getApplicationLabel(ai);
            } catch (PackageManager.NameNotFoundException e1) {
                applicationName = "Unknown";
            }
        }
        return applicationName;
    }

    /**
     * Must be called before buildNotification; every build path calls this listener.
     */
    public void setNotificationBuildListener(NotificationBuildListener notificationBuildListener) {
        mNotificationBuildListener = notificationBuildListener;
    }

}
