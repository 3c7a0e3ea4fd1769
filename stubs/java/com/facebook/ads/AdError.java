/*
 * Stand-in for Facebook Audience Network's AdError. See README, "Stand-ins".
 */
package com.facebook.ads;

public class AdError {
}
