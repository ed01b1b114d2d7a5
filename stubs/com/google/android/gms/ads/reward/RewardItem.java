/* Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), not the SDK itself: plain, it never
 * loads an ad; a load fails as on a device without ad service. */
package com.google.android.gms.ads.reward;

/** What a watched video earns. */
public interface RewardItem {

    String getType();

    int getAmount();
}
