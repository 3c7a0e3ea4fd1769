/*
 * Turns an incoming push message into a system notification. onHandleIntent runs on the
 * IntentService worker thread and passes a non-empty extras bundle to handleMessage. It then
 * releases the wake lock taken by GcmBroadcastReceiver. handleMessage reads the "message",
 * "image_url" and "play_link" extras, downloads the optional picture, builds a notification that
 * opens play_link when tapped, and posts it under id 0.
 */
package com.melvinex.liveweather.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvinex.liveweather.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {
	public static final String TAG = "GCMIntentService";
	public static int NOTIFICATION_ID = 1;
	public static int REQUESTCODE = 111222;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	private NotificationManager notificationManager;

	public GCMNotificationIntentService() {
		// The name given to IntentService labels its worker thread, where intents are handled one
		// at a time.
		super("GcmIntentService");
	}

	@SuppressLint("LongLogTag")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		gcm.getMessageType(intent);

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			handleMessage(getApplicationContext(), extras);

			Log.i(TAG, "Received: " + extras.toString());
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Method called on receiving a push notification
	 */
	private void handleMessage(Context mContext, Bundle data) {
		int icon = R.drawable.logo;
		Log.i(TAG, "handleMessage: GCMDiversity DEVICE_ID");
		// Without a "message" extra nothing is shown. Any Throwable raised while downloading,
		// decoding or building is printed, and no notification is posted.
		if (data.getString("message") != null) {
			String imageUrl = data.getString("image_url");
			try {
				// We received a push message, with an image when image_url is given
				Log.v("TAG_IMAGE", "" + data.getString("message"));
				Log.v("TAG_IMAGE", "" + data.getString("image_url"));
				Log.v("TAG_IMAGE", "" + data.getString("play_link"));

				NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
				notiStyle.setSummaryText(data.getString("message"));
				Bitmap remote_picture = null;

				// Download the picture shown in the big picture style
				if (imageUrl != null) {
					// A failed download is printed and leaves remote_picture null, so the
					// notification is still posted with an empty big picture. decodeStream also
					// yields null for data it cannot decode.
					try (InputStream picture = (InputStream) new URL(imageUrl).getContent()) {
						remote_picture = BitmapFactory.decodeStream(picture);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				notiStyle.bigPicture(remote_picture);
				notificationManager = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String url = data.getString("play_link");
				Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
				// Without play_link the intent keeps ACTION_VIEW but has no data.
				if (url != null) {
					gotoIntent.setData(Uri.parse(url));
				}
				// The request code is a random value from 0 to 99; for example, Math.random()
				// returning 0.537 gives 53. When two codes match, FLAG_UPDATE_CURRENT updates the
				// existing PendingIntent with the new intent.
				PendingIntent contentIntent = PendingIntent.getActivity(
						mContext, (int) (Math.random() * 100), gotoIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						mContext);
				// setStyle is called twice, and the later call with notiStyle replaces the
				// BigTextStyle. The expanded view therefore shows the picture with the message as
				// summary text.
				Notification notification = mBuilder
					.setSmallIcon(icon)
					.setTicker(getString(R.string.app_name)).setWhen(0)
					.setAutoCancel(true)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(data.getString("message")))
					.setContentIntent(contentIntent)
					.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentText(data.getString("message"))
						.setColor(getResources().getColor(R.color.colorPrimary))
						.setLargeIcon(
								BitmapFactory.decodeResource(getApplicationContext().getResources(),
												R.drawable.logo))
									.setStyle(notiStyle)
										.build();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mBuilder.setSmallIcon(R.drawable.logo);
				} else {
					mBuilder.setSmallIcon(R.drawable.logo);
				}
				// Assigning flags replaces whatever flags build() set with auto-cancel alone.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Id 0 is reused for every message, so each new notification replaces the previous
				// one.
				notificationManager.notify(0, notification);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		}
	}

	
}
