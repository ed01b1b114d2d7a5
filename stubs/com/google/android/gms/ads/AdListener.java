/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, it never
 * loads an ad; a load fails as on a device without ad service. */
package com.google.android.gms.ads;

/** Hears of an interstitial ad's life; every callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
