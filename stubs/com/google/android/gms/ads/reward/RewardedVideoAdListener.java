/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, it never
 * loads an ad; a load fails as on a device without ad service. */
package com.google.android.gms.ads.reward;

/** Hears of a rewarded video's life. The stand-in only ever calls onRewardedVideoAdFailedToLoad. */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
