/*
 * Stand-in for Facebook Audience Network's AdSettings. See README, "Stand-ins".
 */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
