/*
 * Stand-in for Google Play services' ConnectionResult (not served here; the served client needs the
 * Play services app, which no machine here has). The stand-in client never fails, so nothing makes
 * one. See README, "Stand-ins".
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
