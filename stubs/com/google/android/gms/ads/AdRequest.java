// Stand-in for the Google Mobile Ads SDK's AdRequest (the ad service is not rebuilt).
package com.google.android.gms.ads;

/**
 * An empty ad request.
 */
public class AdRequest {

    /**
     * Builds an AdRequest.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
