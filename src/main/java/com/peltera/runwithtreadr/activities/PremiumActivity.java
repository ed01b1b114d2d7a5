/*
 * Lists Google Play subscriptions and records a completed purchase on the signed-in user. On first
 * creation the user document is read from Firestore. Only after that read succeeds does the
 * billing connection start and the four subscription ids get queried into the view-model list that
 * the adapter draws, so no row can be bought before a user exists to save it to. A tapped row
 * starts the billing flow. Billing results come back through onPurchasesUpdated, which passes each
 * purchased item to savePurchase; that method writes the user through TreadrDatabase and closes
 * the screen. The upgrade prompts arrive separately through the TreadrDatabase listener, and every
 * other callback of that listener is left empty.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.PremiumAdapter;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePrompt;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewmodels.PremiumActivityViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The upgrade screen. It shows the upgrade prompts and the premium subscriptions (1, 3, 6 and 12
 * months). A bought subscription makes the user premium; the user goes back to the caller
 * (request 10012) in "argUser".
 */
public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        PremiumAdapter.OnPremiumListener, TreadrDatabase.OnTreadrDatabaseListener {

    private static final String TAG = PremiumActivity.class.getSimpleName();
    /**
     * Static, but reassigned on every onCreate before the theme is read.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Survives rotation. It holds the user, the subscription list that the adapter draws, and the
     * initialized flag.
     */
    private PremiumActivityViewModel viewModel;
    private Toolbar toolbar;
    private PremiumAdapter premiumAdapter;
    private LinearLayout upgradePromptsLayout;
    /**
     * A new client is built on each creation, with this activity as the listener for purchase
     * results.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated afterwards use it.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        viewModel = ViewModelProviders.of(this).get(PremiumActivityViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.upgrade_premium));
        setSupportActionBar(toolbar);
        try {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
            toolbar.setNavigationContentDescription(getString(R.string.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // setListener(this) routes purchase results to onPurchasesUpdated, and the billing library
        // refuses to build without enablePendingPurchases.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // initialized becomes true only after the user read succeeds. A failed read is therefore
        // retried on the next creation, with the list emptied again first.
        if (!viewModel.initialized) {
            // querySkus fills this same list object in place. After a rotation the kept list is
            // reused, so the skus are not queried a second time.
            viewModel.premiumSkusArrayList = new ArrayList<>();
            getUser();
        }
        upgradePromptsLayout = findViewById(R.id.upgradePrompts_linearLayout);
        RecyclerView recyclerView = findViewById(R.id.premium_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter draws the view-model list itself, so filling that list and calling
        // notifyDataSetChanged is enough to show the rows.
        premiumAdapter = new PremiumAdapter(this, viewModel.premiumSkusArrayList, this);
        recyclerView.setAdapter(premiumAdapter);
        // The prompts are not kept in the view model, so they are read again after a rotation.
        new TreadrDatabase(this, this).getUpgradePrompts();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * No user is passed in, so it is read from Firestore. The subscriptions are listed once it is
     * there, since a purchase is saved to it.
     */
    private void getUser() {
        try {
            // The user document is keyed by the signed-in email. With nobody signed in,
            // getCurrentUser() is null, and the resulting exception is only printed, so no rows
            // appear.
            FirebaseFirestore.getInstance().document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // A failed task and a missing document both end in the same snackbar,
                            // and initialized stays false.
                            if (task.isSuccessful() && task.getResult().exists()) {
                                Log.d(TAG, "getUserInfo: Success");
                                viewModel.user = task.getResult().toObject(User.class);
                                viewModel.initialized = true;
                                // The connection starts here rather than in onCreate, so the
                                // subscription rows only appear once viewModel.user is set for
                                // savePurchase.
                                startServiceConnectionIfNeeded(PremiumActivity.this, billingClient, new Runnable() {
                                    @Override
                                    public void run() {
                                        querySkus(billingClient, Arrays.asList(Constants.MONTH_1, Constants.MONTH_3, Constants.MONTH_6, Constants.MONTH_12),
                                                BillingClient.SkuType.SUBS, viewModel.premiumSkusArrayList, premiumAdapter);
                                    }
                                });
                            } else {
                                Log.d(TAG, "getUserInfo: Failed: ");
                                Utils.snackbar(PremiumActivity.this, getString(R.string.problem_connecting_google));
                            }
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////Billing//////////////////////////////////////////////////////////////////////////////////////
    // The static members serve SaleActivity too, which sells the same subscriptions.

    /**
     * Get the details of the skus from Google, add them to the list, cheapest first, and show them.
     */
    static void querySkus(BillingClient billingClient, List<String> skuList, String skuType,
                          final List<PremiumSku> premiumSkuList, final RecyclerView.Adapter adapter) {
        // An empty id list queries nothing and leaves the adapter untouched.
        if (skuList.size() > 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(skuType);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse: skuDetailsList.size(): " + skuDetailsList.size());
                    // Results are appended to the list rather than replacing it, so the list must
                    // start empty for each query.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        premiumSkuList.add(new PremiumSku(skuDetails.getTitle(), skuDetails.getDescription(),
                                skuDetails.getPrice(), skuDetails.getSku(), skuDetails));
                    }
                    // The list is re-sorted after every response, and the whole list is then
                    // redrawn because the positions may have changed.
                    Collections.sort(premiumSkuList, new Sorter.PremiumSorter());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Start the Google purchase flow.
     * @param skuDetails item selected by the user.
     */
    static void startPurchaseFlow(final Activity activity, final BillingClient billingClient, final SkuDetails skuDetails) {
        // A row without details starts nothing.
        if (skuDetails != null) {
            // The connection may have dropped since the list was shown, so it is reopened if
            // needed before the flow starts.
            startServiceConnectionIfNeeded(activity, billingClient, new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "startPurchaseFlow: ");
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                }
            });
        }
    }

    static void startServiceConnectionIfNeeded(final Activity activity, BillingClient billingClient, final Runnable executeOnSuccess) {
        // A ready client runs the task at once. Otherwise the task runs only after setup succeeds;
        // on a setup error the user gets a snackbar and the task never runs.
        if (billingClient.isReady()) {
            executeOnSuccess.run();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                        executeOnSuccess.run();
                    } else {
                        Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                        Utils.snackbar(activity, activity.getString(R.string.problem_connecting_google));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged. The next call finds isReady() false and
                    // connects again.
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Whether the purchase flow ended with purchases to handle. Otherwise the user is told, as on
     * the other purchase screens.
     */
    static boolean isPurchaseMade(Activity activity, BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode);
        // OK together with a null list is not treated as a purchase. It matches none of the codes
        // below, so it shows the connection snackbar. For example, SERVICE_DISCONNECTED also shows
        // that snackbar, while USER_CANCELED returns false silently.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            return true;
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Utils.snackbar(activity, activity.getString(R.string.item_already_owned));
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED
                && responseCode != BillingClient.BillingResponseCode.DEVELOPER_ERROR
                && responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                && responseCode != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                && responseCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                && responseCode != BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                && responseCode != BillingClient.BillingResponseCode.ERROR) {
            Utils.snackbar(activity, activity.getString(R.string.problem_connecting_google));
        }
        return false;
    }

    /**
     * Save a bought item to the user. A subscription makes the user premium. Then the screen closes
     * with the user in "argUser".
     */
    static void savePurchase(Activity activity, User user, Purchase purchase) {
        // One analytics event per sku, named after the sku id.
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("handlePurchase_" + purchase.getSku(), new Bundle());
        // The app's own Purchase type is written out in full because the billing Purchase is the
        // imported one. Every field is copied from the billing purchase except the last argument,
        // which is fixed at 0L.
        user.addToPurchases(new com.peltera.runwithtreadr.data.Purchase(
                purchase.getSku(),
                purchase.getOrderId(),
                purchase.getPurchaseTime(),
                purchase.getPackageName(),
                purchase.getOriginalJson(),
                purchase.getPurchaseToken(),
                purchase.getSignature(),
                purchase.getDeveloperPayload(),
                purchase.isAutoRenewing(),
                0L));
        // Only the text of the sku id decides premium status. Other bought items are stored
        // without changing it.
        if (purchase.getSku().contains("month_")) {
            user.setPremiumUser(true);
        }
        // A null listener means nothing reports back, so the screen closes without waiting for the
        // write to finish.
        new TreadrDatabase(activity, null).savePurchasesToDatabase(user);

        Intent data = new Intent();
        data.putExtra(Constants.ARG_USER, user);
        data.putExtra(Constants.ARG_PURCHASED_SKU, purchase.getSku());
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only PURCHASED entries are saved, so pending ones are skipped. Each saved entry sets the
        // result and finishes the screen.
        if (isPurchaseMade(this, billingResult, purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    savePurchase(this, viewModel.user, purchase);
                }
            }
        }
    }
    ///////////////////////Billing//////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPurchase(PremiumSku premiumSku) {
        // Called by PremiumAdapter when a row is tapped. A row with null details does nothing.
        startPurchaseFlow(this, billingClient, premiumSku.getSkuDetails());
    }

    /**
     * Shows each upgrade prompt as a line above the subscriptions.
     */
    @Override
    public void onGetUpgradePrompts(UpgradePromptList upgradePromptList) {
        // Clearing first means that a second delivery, for example after a rotation, replaces the
        // lines instead of adding to them.
        upgradePromptsLayout.removeAllViews();
        for (UpgradePrompt upgradePrompt : upgradePromptList.getUpgradePromptList()) {
            TextView promptTextView = new TextView(this);
            promptTextView.setText(upgradePrompt.getUpgradePromptMsg());
            upgradePromptsLayout.addView(promptTextView);
        }
    }

    /**
     * This screen uses only the upgrade-prompt callback; the listener methods from here to the end
     * are empty.
     */
    @Override public void onSavedToDatabase(boolean myRun) { }
    @Override public void onSharedToDatabase() { }
    @Override public void onFavSavedToDatabase() { }
    @Override public void onHistorySavedToDatabase() { }
    @Override public void onSaveFailed() { }
    @Override public void onFavSaveFailed() { }
    @Override public void onHistorySaveFailed() { }
    @Override public void onSavedMyRun() { }
    @Override public void onDeleteFailed() { }
    @Override public void onShareFailed() { }
    @Override public void onGetUserFromDatabase(User user, int source, int callCode) { }
    @Override public void onGetRunsFromDatabase(HashMap<String, Run> allRunsHashMap, int source, int callCode) { }
    @Override public void onGetDefaultRunsFromDatabase(ArrayList<Run> defaultRuns, int source, int callCode) { }
    @Override public void onGetSalesDatabase(ArrayList<Sale> salesList, int source, int callCode) { }
    @Override public void onGetRunFromDatabase(Run run) { }
    @Override public void onGetDefaultRunFromDatabase(Run run) { }
    @Override public void onDeleteRunFromDatabase() { }
    @Override public void onGetTipsFromDatabase(ArrayList<Tip> tipList, int source, int callCode) { }
    @Override public void onGetStretchesFromDatabase(ArrayList<Stretch> stretchList, int source, int callCode) { }
    @Override public void onGetVoicesFromDatabase(ArrayList<Voice> voiceList) { }
    @Override public void onGetNewsFromDatabase(ArrayList<News> newsList) { }
    @Override public void onAddedTotalRuns() { }
    @Override public void onReferralAdded() { }
}
