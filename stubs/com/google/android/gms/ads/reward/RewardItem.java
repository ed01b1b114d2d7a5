/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, an
 * interstitial fills at once with a blank ad that closes as soon as it is shown; a rewarded video
 * never loads, as on a device without ad service. */
package com.google.android.gms.ads.reward;

/** What a watched video earns. */
public interface RewardItem {

    String getType();

    int getAmount();
}
