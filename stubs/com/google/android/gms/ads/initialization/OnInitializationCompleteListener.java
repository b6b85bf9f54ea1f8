// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

/**
 * Called when MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
