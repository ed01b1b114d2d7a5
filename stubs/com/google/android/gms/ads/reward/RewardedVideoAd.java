/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, an
 * interstitial fills at once with a blank ad that closes as soon as it is shown; a rewarded video
 * never loads, as on a device without ad service. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** A video ad that rewards its viewer. None ever loads, so isLoaded() stays false and show() does nothing. */
public final class RewardedVideoAd {

    private final Context context;
    private RewardedVideoAdListener listener;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, on the main thread, that no video came. */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
