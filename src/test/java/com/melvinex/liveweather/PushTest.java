/*
 * Checks the app's push path under Robolectric, first the device registration and then the
 * notifications. Launching MeteoActivity queues RegistrationIntentService, and running it must
 * leave the same token in the "device_token" preference and in Utils.DEVICE_ID. For messages,
 * notified broadcasts a push intent, idles the main looper so the receiver runs, then runs the
 * GCMNotificationIntentService it queued and polls until notification 0 carries the message. Each
 * test relies on TestSupport's setup having granted location and cleared statics first.
 */
package com.melvinex.liveweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvinex.liveweather.Util.Utils;
import com.melvinex.liveweather.activity.MeteoActivity;
import com.melvinex.liveweather.gcm_notification.GCMNotificationIntentService;
import com.melvinex.liveweather.gcm_notification.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    @Test
    public void theRegistrationTokenReachesTheApp() {
        // setup() runs create through resume, and the registration service must already be queued
        // by then, since the next line reads it.
        Robolectric.buildActivity(MeteoActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric never runs started services by itself, so the test builds the service from
        // the queued intent and drives onStartCommand with start id 1.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // DEVICE_ID was nulled by restartProcess, so a stale token cannot satisfy this; waitUntil
        // idles in 100 ms steps and fails after 20 s.
        waitUntil(() -> Utils.DEVICE_ID != null);
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null), Utils.DEVICE_ID);
    }

    /** Sends the push as the push service would, runs the service it starts and gives its notification. */
    private Notification notified(String message, Intent push) {
        app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message), null);
        // Broadcast delivery is posted to the main looper; without idling, the receiver has not
        // run and no service is queued yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both tests use id 0, so matching the text as well keeps the second call from returning
        // the notification left by the first.
        waitUntil(() -> shadowOf(notifications).getNotification(0) != null
                && message.equals(shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void aPushMessageIsNotified() {
        // image_url is a file URI into the project's drawables, so the picture loads from disk
        // without any network.
        Notification notification = notified("Storm warning for tonight", new Intent()
                .putExtra("image_url", new File("src/main/res/drawable/storm.png").toURI().toString())
                .putExtra("play_link", "https://play.google.com/store/apps/details?id=com.melvinex.liveweather"));
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Storm warning for tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // Tapping the notification must open the link: the pending intent's saved intent carries
        // it as its data.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.melvinex.liveweather"),
                shadowOf(notification.contentIntent).getSavedIntent().getData());

        // A message alone, without a picture or a link, is notified too.
        notification = notified("Clear skies all week", new Intent());
        // Only the title is rechecked here: notified already waited for the text, and without
        // image_url no picture is expected.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
