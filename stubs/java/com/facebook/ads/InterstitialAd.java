/*
 * Stand-in for Facebook Audience Network's InterstitialAd: loading finds no ad, so it never reports
 * "loaded" and is never shown. See README, "Stand-ins".
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
