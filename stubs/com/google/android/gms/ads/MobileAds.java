/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, it never
 * loads an ad; a load fails as on a device without ad service. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
