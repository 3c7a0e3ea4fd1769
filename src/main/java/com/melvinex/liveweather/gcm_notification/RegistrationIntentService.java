/*
 * Runs on the service's worker thread, where the blocking registration call is allowed. It asks
 * the push service for a token and stores the token and a success flag in the default preferences,
 * or stores only a false flag. It then sends the local completion broadcast on both paths, so a
 * listener must read SENT_TOKEN_TO_SERVER to tell success from failure.
 */
package com.melvinex.liveweather.gcm_notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets a push registration token, saves it in the default preferences and tells the app with the
 * REGISTRATION_COMPLETE broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Any failure here, network or otherwise, lands in the catch below.
            String token = GoogleCloudMessaging.getInstance(this).register(SENDER_ID);
            preferences.edit().putString(QuickstartPreferences.DEVICE_TOKEN, token)
                    .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            // No token is written on failure, so a token saved by an earlier run stays in place
            // beside the false flag.
            preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // The broadcast carries no extras; it only signals that the preferences now hold the
        // outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
