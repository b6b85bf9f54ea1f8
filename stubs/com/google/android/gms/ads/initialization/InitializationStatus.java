// Stand-in for the Google Mobile Ads SDK's InitializationStatus (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

/**
 * The (empty) result handed to OnInitializationCompleteListener.
 */
public class InitializationStatus {
}
