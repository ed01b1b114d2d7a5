/* Stand-in for Play Billing (com.android.billingclient.api, the 2.x API as this app calls it), not the
 * library itself: plain, it answers unpaid and never completes a purchase. */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
