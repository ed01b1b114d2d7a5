/*
 * Shows one sale and sells its items. onCreate takes the user and sale from the intent once per
 * ViewModel, shows the sale's description and puts a SaleAdapter over the sale's PremiumSku list.
 * It also builds a BillingClient that reports back to this activity. When that list is still
 * empty, getSkus asks the billing service for the skus through PremiumActivity helpers. A tap on
 * an item comes back through onPurchase into the purchase flow, and its outcome reaches
 * onPurchasesUpdated. A separate TreadrDatabase voice query ends in onGetVoicesFromDatabase; the
 * other database callbacks are left empty.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.SaleAdapter;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.PremiumSku;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.utils.VoiceDownloader;
import com.peltera.runwithtreadr.viewmodels.SaleActivityViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The screen of a sale, opened from the sale card with "argUser" and "argSale". It lists the
 * sale's skus: subscriptions ("month_") and trainer voices ("<voice sku>_sale"), the voices with a
 * sample. A bought item goes back to the caller (request 10016) with the user in "argUser".
 */
public class SaleActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        SaleAdapter.OnSaleItemListener, TreadrDatabase.OnTreadrDatabaseListener {

    private final String TAG = SaleActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it; each onCreate assigns it again before the theme is read
     * from it.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Holds the user, the sale and the initialized flag across configuration changes, so a
     * PremiumSku list filled once is still there after a rotation.
     */
    private SaleActivityViewModel viewModel;
    private Toolbar toolbar;
    private SaleAdapter saleAdapter;
    /**
     * Built in each onCreate; getSkus, onPurchase and the consume step in onPurchasesUpdated all
     * go through this one client.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme preference is read and applied before super.onCreate and setContentView, so it
        // is in place before the layout is inflated.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        viewModel = ViewModelProviders.of(this).get(SaleActivityViewModel.class);

        // Runs only on the first creation. Reading the intent again after a rotation would replace
        // the sale, whose PremiumSku list is already filled, with the intent's copy.
        if (!viewModel.initialized) {
            viewModel.user = (User) getIntent().getSerializableExtra(Constants.ARG_USER);
            // The sale comes without its PremiumSku list, which is filled from Google below.
            viewModel.sale = (Sale) getIntent().getSerializableExtra(Constants.ARG_SALE);
            viewModel.initialized = true;
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(viewModel.sale.getTitle());
        setSupportActionBar(toolbar);
        // If setting the navigation icon throws a NullPointerException, the trace is printed and
        // the screen goes on without the icon; onSupportNavigateUp still handles up.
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

        TextView descriptionTextView = findViewById(R.id.saleDesc_textView);
        descriptionTextView.setText(viewModel.sale.getDescription());

        RecyclerView recyclerView = findViewById(R.id.sale_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter gets the sale's own PremiumSku list, the same object that getSkus hands to
        // querySkus together with this adapter.
        saleAdapter = new SaleAdapter(this, viewModel.user, viewModel.sale.getPremiumSkuList(), this);
        recyclerView.setAdapter(saleAdapter);

        // The billing library requires enablePendingPurchases before build, and setListener sends
        // every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Queried only while the list is empty, so a list kept in the ViewModel is reused rather
        // than asked for again.
        if (viewModel.sale.getPremiumSkuList().isEmpty()) {
            getSkus();
        }
        // Runs on every creation, whether or not the skus were fetched; the answer arrives in
        // onGetVoicesFromDatabase.
        new TreadrDatabase(this, this).getVoices();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Get the sale's skus from Google: the subscriptions and the voices are asked for apart, as
     * their types differ.
     */
    private void getSkus() {
        PremiumActivity.startServiceConnectionIfNeeded(this, billingClient, new Runnable() {
            @Override
            public void run() {
                List<String> subscriptionList = new ArrayList<>();
                List<String> voiceList = new ArrayList<>();
                for (String sku : viewModel.sale.getSkuList()) {
                    // Any sku containing "month_" anywhere counts as a subscription; for example,
                    // "month_x" goes to SUBS and "v_sale" goes to INAPP.
                    if (sku.contains("month_")) {
                        subscriptionList.add(sku);
                    } else {
                        voiceList.add(sku);
                    }
                }
                // Both queries are given the same PremiumSku list and adapter, and an empty sku
                // list is still passed on.
                PremiumActivity.querySkus(billingClient, subscriptionList, BillingClient.SkuType.SUBS, viewModel.sale.getPremiumSkuList(), saleAdapter);
                PremiumActivity.querySkus(billingClient, voiceList, BillingClient.SkuType.INAPP, viewModel.sale.getPremiumSkuList(), saleAdapter);
            }
        });
    }

    /**
     * A bought voice is consumed, as in the voice lists (MainActivity downloads it on the result).
     * Then the purchase is saved and the screen closes, as for a subscription.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The loop runs only when isPurchaseMade accepts the result, and inside it only purchases
        // in the PURCHASED state are handled, so pending ones are skipped.
        if (PremiumActivity.isPurchaseMade(this, billingResult, purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Uses the same "month_" test as getSkus. Voices that are already acknowledged
                    // are not consumed but are still saved below.
                    if (!purchase.getSku().contains("month_") && !purchase.isAcknowledged()) {
                        billingClient.consumeAsync(ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .setDeveloperPayload(purchase.getDeveloperPayload())
                                        .build(),
                                new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        // The consume outcome is only logged; nothing here retries
                                        // or reacts to a failure.
                                        Log.d(TAG, "onConsumeResponse: " + billingResult.getResponseCode());
                                    }
                                });
                    }
                    // Runs for every purchased item, subscription or voice, straight after the
                    // consume is started and without waiting for its response.
                    PremiumActivity.savePurchase(this, viewModel.user, purchase);
                }
            }
        }
    }

    @Override
    public void onPurchase(PremiumSku premiumSku) {
        // Called back by SaleAdapter. The flow uses the SkuDetails that the PremiumSku carries,
        // and its outcome comes back through onPurchasesUpdated.
        PremiumActivity.startPurchaseFlow(this, billingClient, premiumSku.getSkuDetails());
    }

    /**
     * Fetches the samples of the voices this sale offers, for playSample.
     */
    @Override
    public void onGetVoicesFromDatabase(ArrayList<Voice> voiceList) {
        ArrayList<Voice> voiceArrayList = new ArrayList<>();
        for (Voice voice : voiceList) {
            // A voice matches only if its sku plus "_sale" equals one of the sale's skus exactly;
            // for example, voice "abc" matches "abc_sale".
            if (viewModel.sale.getSkuList().contains(voice.getSku() + "_sale")) {
                voiceArrayList.add(voice);
            }
        }
        // Receives only the matched voices, and is called even when none matched.
        new VoiceDownloader(this).downloadVoices(voiceArrayList, true);
    }

    /**
     * These TreadrDatabase callbacks are left empty because getVoices is the only query this
     * screen makes.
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
    @Override public void onGetNewsFromDatabase(ArrayList<News> newsList) { }
    @Override public void onGetUpgradePrompts(UpgradePromptList upgradePromptList) { }
    @Override public void onAddedTotalRuns() { }
    @Override public void onReferralAdded() { }
}
