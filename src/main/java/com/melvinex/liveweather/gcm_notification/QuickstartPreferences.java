/*
 * Defines three constant string keys for token-sent, device-token and registration-complete
 * values.
 */
package com.melvinex.liveweather.gcm_notification;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
