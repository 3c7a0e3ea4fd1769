/*
 * Stand-in for Google Cloud Messaging's client (not served). The push service is not rebuilt:
 * registration hands out a fresh token, and every intent is a plain message. See README,
 * "Stand-ins".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        return MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) {
        return context.getPackageName() + ":" + UUID.randomUUID();
    }
}
