/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, an
 * interstitial fills at once with a blank ad that closes as soon as it is shown; a rewarded video
 * never loads, as on a device without ad service. */
package com.google.android.gms.ads;

/** What an ad is asked for with. */
public class AdRequest {

    /** The error code a load fails with: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
