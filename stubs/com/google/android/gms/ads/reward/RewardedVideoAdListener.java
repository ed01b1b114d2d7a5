/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, an
 * interstitial fills at once with a blank ad that closes as soon as it is shown; a rewarded video
 * never loads, as on a device without ad service. */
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
