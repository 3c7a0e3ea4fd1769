/*
 * Stand-in for Google Mobile Ads' AdRequest. Ad services are not rebuilt: no stand-in ever has an
 * ad to show. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
