/*
 * Builds an Android notification from a push payload Bundle and hands the finished Notification to
 * a NotificationBuildListener instead of posting it. buildNotification appends the message text to
 * a static list, then createNotification picks one of three layouts from the bundle keys: big
 * text, big picture, or an inbox-style summary of every stored text. The action buttons, the tap
 * intent and the optional large icon are added to a NotificationCompat.Builder. Images are fetched
 * with Universal Image Loader, so in those cases the listener is called later from a loader
 * callback. setNotificationBuildListener must be called before buildNotification, because each
 * path ends by calling the listener.
 */
package com.lansavio.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lansavio.push.utils.Log;

import java.util.ArrayList;

public class PBNotificationIntent {
	/**
	 * Receives every notification this class builds. It is dereferenced with no null check, so a
	 * build without a listener throws NullPointerException.
	 */
	private NotificationBuildListener mNotificationBuildListener;
	/**
	 * Static, so it is shared by every instance. It is created lazily and gains one entry per
	 * buildNotification call; nothing in this class removes entries, so the inbox summary counts
	 * all texts received since the process started.
	 */
	public static ArrayList<String> notificationsArray;


	/**
	 * Records the text, then builds from the app icon and the device API level; the result arrives
	 * through the listener, possibly asynchronously.
	 */
	@SuppressLint("NewApi")
	public void buildNotification(final Context context, Bundle data,String appName,final String Text) {
		// Default small icon; createNotification replaces it when the bundle names a drawable that
		// exists.
		int icon = context.getApplicationInfo().icon;
		int currentAPIVersion = android.os.Build.VERSION.SDK_INT;

		if(notificationsArray == null){
			notificationsArray = new ArrayList<String>();
		}

		// Appended before building, so the summary branch already counts this message: the first
		// call gives size 1, the second gives size 2.
		notificationsArray.add(Text);

		createNotification(context, data, Text, icon, currentAPIVersion);
	}

	/**
	 * Branch order decides the layout: big text wins when both BigTextStyle and bigText are
	 * present, otherwise big picture when BigPictureStyle and imgUrl are present, otherwise the
	 * summary. A bundle carrying all four keys therefore gets big text. Both styled branches also
	 * require API 16 or higher.
	 */
	@SuppressLint("NewApi")
	private void createNotification(final Context context,final Bundle data, final String Text, int icon, final int currentAPIVersion) {

		// Resources.getIdentifier returns 0 for an unknown name, so a customIcon that matches no
		// drawable leaves the app icon in place.
		if (data.getString("customIcon") != null) {
			Resources res = context.getResources();
			int drawableId = res.getIdentifier(data.getString("customIcon"), "drawable", context.getPackageName());
			Log.d("Custom icon id: " + drawableId);
			if (drawableId != 0) {//found
				icon = drawableId;
			}
		}

		if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN && data.getString("BigTextStyle") != null && data.getString("bigText") != null) {
			Log.d("BigTextStyle ");
			NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			// A button is added only when its action class, icon name and title are all present;
			// any missing key drops just that button.
			if (data.getString("button1Action") != null && data.getString("button1Icon") != null && data.getString("button1Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					// button1Action must be a fully qualified class name. ClassNotFoundException
					// is caught below, so an unknown class skips the button and the build carries
					// on.
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button1Action")));
					// The target activity receives the whole push bundle as extras, plus the
					// NotificationState marker added next.
					Oneintent.putExtras(data);
					// Only button one sets an action, which lets the receiving activity tell it
					// apart from the other two buttons.
					Oneintent.setAction("buttonOneClicked");
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Resources res = context.getResources();
					// The icon lookup has no zero check here, so an unknown button1Icon name is
					// passed to addAction as 0.
					int drawableId = res.getIdentifier(data.getString("button1Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button1Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (data.getString("button2Action") != null && data.getString("button2Icon") != null && data.getString("button2Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button2Action")));
					Oneintent.putExtras(data);
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Log.d("Button Two created");
					Resources res = context.getResources();
					int drawableId = res.getIdentifier(data.getString("button2Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button2Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (data.getString("button3Action") != null && data.getString("button3Icon") != null && data.getString("button3Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button3Action")));
					Oneintent.putExtras(data);
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Log.d("Button Three created");
					Resources res = context.getResources();
					int drawableId = res.getIdentifier(data.getString("button3Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button3Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			String packageName = context.getPackageName();
			// Tapping the notification body opens the app's launcher activity rather than any
			// button target.
			Intent resultIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(packageName));
			// NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
			// discards the existing task so the app reopens from its launcher.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(resultPendingIntent);

			// The custom title is used both collapsed and expanded; without it, both views fall
			// back to the application label.
			if (data.getString("customNotificationTitle") != null) {
				notiStyle.setBigContentTitle(data.getString("customNotificationTitle"));
				builder.setContentTitle(data.getString("customNotificationTitle"));
			} else {
				builder.setContentTitle(getApplicationName(context));
			}

			// keepText keeps the short message above the long text. For example, Text "Sale" and
			// bigText "50% off" become "Sale", a blank line, then "50% off".
			if (data.getString("keepText") != null) {
				notiStyle.bigText(Text + "\n\n" + data.getString("bigText"));
			} else {
				notiStyle.bigText(data.getString("bigText"));
			}
			if (data.getString("summaryText") != null) {
				notiStyle.setSummaryText(data.getString("summaryText"));
			}

			// The collapsed view always shows Text; the big text appears only when the
			// notification is expanded.
			builder.setContentText(Text).setSmallIcon(icon).setStyle(notiStyle);

			// With a large icon, the notification is built inside the loader callback, so the
			// listener is called only after the image request has finished.
			if (data.getString("largeIcon") != null && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				Log.d("that fired");

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);
				// The notification reaches the listener from onLoadingComplete; a large icon that
				// fails to load is delivered the same way, without the icon.
				imageLoader.loadImage(data.getString("largeIcon"), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						builder.setLargeIcon(loadedImage);
						Notification notification = builder.build();
						mNotificationBuildListener.onNotificationReady(notification);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						onLoadingComplete(imageUri, view, null);
					}

				});
			} else{
				Log.d("this fired");
				// No image to wait for, so the listener is called synchronously, before
				// createNotification returns.
				Notification notification = builder.build();
				mNotificationBuildListener.onNotificationReady(notification);
			}

		}
		else if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN && data.getString("BigPictureStyle") != null && data.getString("imgUrl") != null) {

			// This branch builds nothing before the picture loads; everything below happens in the
			// callback.
			String  imageUri = data.getString("imgUrl");
			// icon is reassigned above, so it cannot be captured by the anonymous listener; this
			// final copy can.
			final int nIcon = icon;
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			// The whole BigPicture notification is built inside this callback, after the picture
			// has arrived. If the picture fails to load, it is built without the picture.
			imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
					final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

					if (data.getString("customNotificationTitle") != null) {
						notiStyle.setBigContentTitle(data.getString("customNotificationTitle"));
						builder.setContentTitle(data.getString("customNotificationTitle"));
					} else {
						builder.setContentTitle(getApplicationName(context));
					}

					// Without summaryText, the message text becomes the expanded view's summary
					// line.
					if(data.getString("summaryText")!=null){
						notiStyle.setSummaryText(data.getString("summaryText"));
					}else{
						notiStyle.setSummaryText(Text);
					}

					if (data.getString("button1Action") != null && data.getString("button1Icon") != null && data.getString("button1Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						try {
							Intent Oneintent = new Intent(context, Class.forName(data.getString("button1Action")));
							Oneintent.putExtras(data);
							Oneintent.setAction("buttonOneClicked");
							Oneintent.putExtra("NotificationState", "received");
							PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
							Resources res = context.getResources();
							int drawableId = res.getIdentifier(data.getString("button1Icon"), "drawable", context.getPackageName());
							builder.addAction(drawableId, data.getString("button1Title"), pendingOneIntent);
						}catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (data.getString("button2Action") != null && data.getString("button2Icon") != null && data.getString("button2Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						try {
							Intent Oneintent = new Intent(context, Class.forName(data.getString("button2Action")));
							Oneintent.putExtras(data);
							Oneintent.putExtra("NotificationState", "received");
							PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
							Log.d("Button Two created");
							Resources res = context.getResources();
							int drawableId = res.getIdentifier(data.getString("button2Icon"), "drawable", context.getPackageName());
							builder.addAction(drawableId, data.getString("button2Title"), pendingOneIntent);
						}catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (data.getString("button3Action") != null && data.getString("button3Icon") != null && data.getString("button3Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						try {
							Intent Oneintent = new Intent(context, Class.forName(data.getString("button3Action")));
							Oneintent.putExtras(data);
							Oneintent.putExtra("NotificationState", "received");
							PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
							Log.d("Button Three created");
							Resources res = context.getResources();
							int drawableId = res.getIdentifier(data.getString("button3Icon"), "drawable", context.getPackageName());
							builder.addAction(drawableId, data.getString("button3Title"), pendingOneIntent);
						}catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

					// On a failed load loadedImage is null, so the expanded view has no picture.
					notiStyle.bigPicture(loadedImage);
					builder.setContentText(Text).setSmallIcon(nIcon).setStyle(notiStyle);
					if (data.getString("largeIcon") != null && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						Log.d("Loading picture .... ");
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.init(config);
						// This load is nested inside the picture callback, so the notification is
						// only delivered after both image loads have finished.
						imageLoader.loadImage(data.getString("largeIcon"), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Log.d("Picture Loaded Succesfully ");
								builder.setLargeIcon(loadedImage);
								Notification notification = builder.build();
								mNotificationBuildListener.onNotificationReady(notification);

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								onLoadingComplete(imageUri, view, null);
							}

						});
					} else{
						Notification notification = builder.build();
						mNotificationBuildListener.onNotificationReady(notification);
					}
				}
			});

		} else{

			// Fallback layout: one notification summarising every stored text, with no
			// bundle-specific title.
			String packageName = context.getPackageName();
			Intent resultIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(packageName));
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Removes every notification this app currently shows, so the summary built below,
			// which already counts all stored texts, is not shown beside them.
			NotificationManagerCompat.from(context).cancelAll();


			// The count comes from the shared list. After three calls the text reads "3 new
			// notifications." and the badge number is 3.
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(getApplicationName(context))
					.setContentText(notificationsArray.size() + " new notifications.").setSmallIcon(icon).setWhen(System.currentTimeMillis())
					.setNumber(notificationsArray.size()).setContentIntent(resultPendingIntent);



			if (data.getString("button1Action") != null && data.getString("button1Icon") != null && data.getString("button1Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button1Action")));
					Oneintent.putExtras(data);
					Oneintent.setAction("buttonOneClicked");
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Resources res = context.getResources();
					int drawableId = res.getIdentifier(data.getString("button1Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button1Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (data.getString("button2Action") != null && data.getString("button2Icon") != null && data.getString("button2Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button2Action")));
					Oneintent.putExtras(data);
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Log.d("Button Two created");
					Resources res = context.getResources();
					int drawableId = res.getIdentifier(data.getString("button2Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button2Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (data.getString("button3Action") != null && data.getString("button3Icon") != null && data.getString("button3Title") != null  && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					Intent Oneintent = new Intent(context, Class.forName(data.getString("button3Action")));
					Oneintent.putExtras(data);
					Oneintent.putExtra("NotificationState", "received");
					PendingIntent pendingOneIntent = PendingIntent.getActivity(context, 0, Oneintent, PendingIntent.FLAG_UPDATE_CURRENT);
					Log.d("Button Three created");
					Resources res = context.getResources();
					int drawableId = res.getIdentifier(data.getString("button3Icon"), "drawable", context.getPackageName());
					builder.addAction(drawableId, data.getString("button3Title"), pendingOneIntent);
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			// Inbox style is used only once at least two texts are stored; with one text, the
			// plain text is shown instead.
			if(notificationsArray.size() > 1){
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
				// Show at most six lines, then a "+More" marker
				int inboxLimit = 6;
				// Lines come from the start of the list, which holds the oldest texts. With eight
				// texts, the first six are shown and then "+More"; with three, all three are shown
				// and no marker is added.
				int inboxSize = notificationsArray.size();
				if (inboxLimit > inboxSize) {
					inboxLimit = inboxSize;
				}
				for (int i = 0; i < inboxLimit; i++) {
					inboxStyle.addLine(notificationsArray.get(i));
				}
				if(inboxSize > inboxLimit){
					inboxStyle.addLine("+More");
				}
				// The summary counts every stored text, including those hidden behind "+More".
				inboxStyle.setSummaryText(notificationsArray.size() + " new notifications.");
				builder.setStyle(inboxStyle);
			}else{
				// Replaces the "1 new notifications." text set on the builder with the single
				// stored message.
				builder.setContentText(notificationsArray.get(0));
			}

			// Same pattern as the other branches: with a large icon, delivery waits for the load,
			// and a failed load still delivers, just without the icon.
			if (data.getString("largeIcon") != null && currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);

				// The name summaryNotification aside, this is the only notification built on this
				// path; the listener receives it like the others.
				imageLoader.loadImage(data.getString("largeIcon"), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						builder.setLargeIcon(loadedImage);
						Notification summaryNotification = builder.build();
						mNotificationBuildListener.onNotificationReady(summaryNotification);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						onLoadingComplete(imageUri, view, null);
					}
				});
			}else{
				Notification summaryNotification = builder.build();
				mNotificationBuildListener.onNotificationReady(summaryNotification);
			}

		}

	}

	/**
	 * The application label, whether the manifest gives it as a string resource or as a literal.
	 */
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// getApplicationLabel never returns null for the app's own ApplicationInfo, so toString is
		// called without a check.
		return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}

    /**
     * Call this before buildNotification, since every build path ends by calling the listener
     * stored here.
     */
    public void setNotificationBuildListener(NotificationBuildListener notificationBuildListener) {
        this.mNotificationBuildListener = notificationBuildListener;
    }
}
