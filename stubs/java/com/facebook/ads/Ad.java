/*
 * Stand-in for Facebook Audience Network's Ad. Ad services are not rebuilt. See README, "Stand-ins".
 */
package com.facebook.ads;

public interface Ad {
}
