/*
 * Drives the premium upgrade flow through Robolectric. openFromProfile stores two upgrade prompts,
 * starts MainActivity for a registered user, opens the profile page and taps its upgrade card,
 * then builds PremiumActivity from the intent MainActivity started for request 10012. The tests
 * read that screen and feed purchase updates straight into onPurchasesUpdated. They then check the
 * user document in the store through TestSupport. A paid purchase finishes PremiumActivity with
 * RESULT_OK, and handing that result back to MainActivity removes the upgrade card from the
 * profile list.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.UpgradePremiumViewHolder;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade screen lists the subscriptions; a purchase makes the user premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * The user document the tests read back sits under "collectionUsers/" followed by this
     * address.
     */
    private static final String EMAIL = "ann@example.com";

    /**
     * openFromProfile sets these and the tests read them: the home activity, its profile list, the
     * intent it started for the upgrade, and the PremiumActivity built from that intent.
     */
    private MainActivity main;
    private RecyclerView profile;
    private ShadowActivity.IntentForResult upgrade;
    private PremiumActivity premium;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the upgrade screen from the profile's upgrade card, which follows the user card. */
    private void openFromProfile() {
        // Two prompts are stored so the prompt layout's child count and first text can be checked
        // against them.
        TestSupport.put("collectionMaster/upgradePrompts", Map.of("upgradePromptList",
                List.of(Map.of("upgradePromptMsg", "No ads"), Map.of("upgradePromptMsg", "All voices"))));
        main = TestSupport.startMain(TestSupport.registeredUser(EMAIL));
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        profile = main.findViewById(R.id.profile_recyclerView);
        // Row 0 holds the user card, so the upgrade card is expected at position 1.
        RecyclerView.ViewHolder card = TestSupport.row(profile, 1);
        assertTrue(card instanceof UpgradePremiumViewHolder);
        card.itemView.findViewById(R.id.main_cardLayout).performClick();
        // Robolectric only records the started intent, so PremiumActivity is built by hand from it
        // below; the recorded intent is kept in upgrade so the result can later be handed back for
        // it.
        upgrade = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10012, upgrade.requestCode);
        premium = Robolectric.buildActivity(PremiumActivity.class, upgrade.intent).setup().get();
        TestSupport.idle();
    }

    @Test
    public void listsPromptsAndTheFourSubscriptionsAndABuyEndsUnpaid() {
        openFromProfile();
        LinearLayout prompts = premium.findViewById(R.id.upgradePrompts_linearLayout);
        assertEquals(2, prompts.getChildCount());
        assertEquals("No ads", ((TextView) prompts.getChildAt(0)).getText().toString());
        RecyclerView list = premium.findViewById(R.id.premium_recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());

        // Tapping buy on the last of the four rows ends with nothing paid: the screen stays open
        // and the stored user gains neither premium nor a purchase.
        TestSupport.row(list, 3).itemView.findViewById(R.id.buy_button).performClick();
        TestSupport.idle();
        assertFalse(premium.isFinishing());
        User saved = TestSupport.get("collectionUsers/" + EMAIL, User.class);
        assertFalse(saved.isPremiumUser());
        assertTrue(saved.getPurchasesList().isEmpty());
    }

    @Test
    public void onlyAPaidPurchaseSavesThePremiumUserAndThenTheProfileDropsItsUpgradeCard() throws JSONException {
        openFromProfile();
        int cards = profile.getAdapter().getItemCount();
        // test code only: the store stand-in never completes a purchase
        premium.onPurchasesUpdated(ok(), Collections.singletonList(purchase(Purchase.PurchaseState.PENDING)));
        TestSupport.idle();
        assertFalse(premium.isFinishing());
        assertFalse(TestSupport.get("collectionUsers/" + EMAIL, User.class).isPremiumUser());

        // Only the PURCHASED state saves the user as premium, records the month_3 sku and finishes
        // the activity with RESULT_OK.
        premium.onPurchasesUpdated(ok(), Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED)));
        TestSupport.idle();
        User saved = TestSupport.get("collectionUsers/" + EMAIL, User.class);
        assertTrue(saved.isPremiumUser());
        assertEquals("month_3", saved.getPurchasesList().get(0).getSku());
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());

        // The result is delivered by hand because Robolectric does not route it; afterwards the
        // profile shows one card fewer and row 1 is no longer the upgrade card.
        shadowOf(main).receiveResult(upgrade.intent, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        TestSupport.idle();
        assertEquals(cards - 1, profile.getAdapter().getItemCount());
        assertFalse(TestSupport.row(profile, 1) instanceof UpgradePremiumViewHolder);
    }

    @Test
    public void treadRizeCardOffersTheUpgradeToAFreeUserPastTheFreeTreadRizes() {
        User user = TestSupport.registeredUser(EMAIL);
        // With 11 TreadRizes on record, tapping the TreadRize card (row 1 of the home list) opens
        // a dialog with an upgrade button, which starts PremiumActivity for the same request code.
        user.setTreadrizeQty(11);
        main = TestSupport.startMain(user);
        TestSupport.row(main.findViewById(R.id.main_recyclerView), 1).itemView.findViewById(R.id.mainTreadRize_cardLayout).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_button).performClick();
        upgrade = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10012, upgrade.requestCode);
        assertEquals(PremiumActivity.class.getName(), upgrade.intent.getComponent().getClassName());
    }

    private static Purchase purchase(int state) throws JSONException {
        // Only the purchase state varies between calls; the product id month_3 is what the saved
        // purchase's sku is checked against.
        return new Purchase("{\"productId\":\"month_3\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\"}", "signature");
    }

    private static BillingResult ok() {
        // An OK response code, so whether the user turns premium depends only on the purchase's
        // state.
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }
}
