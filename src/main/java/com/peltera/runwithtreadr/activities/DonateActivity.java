/*
 * Shows the in-app donation products and runs their purchase through the Play Billing Library.
 * onCreate applies the saved theme, reads the User passed in the intent, prepares the list view
 * and then connects the BillingClient. Once connected, getSkus queries five one-time products,
 * wraps each in a Donation, sorts them and hands them to DonationsAdapter. Tapping an item calls
 * back onDonate, which starts the purchase flow, and the result arrives in onPurchasesUpdated.
 * There each purchased item is recorded on the User, saved through TreadrDatabase and consumed so
 * the same product can be bought again. startServiceConnectionIfNeeded reconnects before each
 * billing step when the client is not ready.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.DonationsAdapter;
import com.peltera.runwithtreadr.data.Donation;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class used to present the donate screen. Here user can select a donation plan from the app
 * and support developer. User is able to donate more than once.
 */
public class DonateActivity extends AppCompatActivity implements PurchasesUpdatedListener,
        DonationsAdapter.OnDonationListener {

    // global variables
    private final String TAG = DonateActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares whichever preferences object the most
     * recent onCreate opened.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private Toolbar toolbar;
    /**
     * handlePurchase calls addToPurchases on this field, so the screen needs the argUser extra for
     * a purchase to be recorded.
     */
    private User user;
    /**
     * Built once in setupBilling. getSkus, startPurchaseFlow, startServiceConnectionIfNeeded and
     * handlePurchase all use it.
     */
    private BillingClient billingClient;
    private RecyclerView recyclerView;
    private DonationsAdapter adapter;
    /**
     * Replaced with a fresh list on each SKU query that returns at least one product, and never
     * appended to across queries.
     */
    private ArrayList<Donation> donationArrayList;
    private AppCompatImageView loadingImageView;
    private AnimatedVectorDrawableCompat loadingAnimation;

    // product identifiers
    private final String DONATE_99 = "donate_99";
    private final String DONATE_3 = "donate_3";
    private final String DONATE_6 = "donate_6";
    private final String DONATE_10 = "donate_10";
    private final String DONATE_20 = "donate_20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The themePreference value, or Constants.THEME_PREFERENCE_DEFAULT when none is stored, is
        // passed to Utils.applyTheme. This happens before super.onCreate and setContentView run.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        toolbar = findViewById(R.id.toolbar);
        // The empty title keeps the action bar from showing any text next to the back icon.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // check and read the extras
        if (getIntent() != null) {
            // getSerializableExtra yields null when the extra is absent, so user stays null in
            // that case.
            user = (User) getIntent().getSerializableExtra("argUser");
        }

        // setup custom back button
        try {
            // A NullPointerException from any of these calls is caught and printed. The screen
            // then still opens, only without the custom back button behaviour.
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
            toolbar.setNavigationContentDescription(getString(R.string.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // setupFields must run before setupBilling, because the SKU callback reached from
        // setupBilling uses recyclerView, loadingAnimation and loadingImageView.
        setupFields();
        setupBilling();
    }

    @Override
    public boolean onSupportNavigateUp() { // called when back button pressed
        // Returning true tells the framework that the up navigation was handled here.
        onBackPressed();
        return true;
    }

    /**
     * Initialize the fields of DonateActivity. Setup the recycler view and loading animation.
     */
    private void setupFields() {
        recyclerView = findViewById(R.id.donation_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // loading image and animation
        loadingImageView = findViewById(R.id.loading_imageView);
        // get the loading icon form drawables
        loadingAnimation = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_loading_anim);
        // set the image
        loadingImageView.setImageDrawable(loadingAnimation);
        // The Handler is bound to the main looper, so the posted restarts run on the UI thread
        // whichever thread ends the animation.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (loadingAnimation != null) {
            // loop the animation
            Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // to start the animation again, it must be done on main thread
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnimation.start();
                        }
                    });
                }
            };
            // With this callback registered, each end of the animation starts it again, so it
            // loops until the callbacks are cleared.
            loadingAnimation.registerAnimationCallback(animationCallback);
        }
        // The animation is started and, if it is running, its callbacks are cleared and it is
        // stopped. The image is then hidden, so it is already gone when setupFields returns.
        loadingAnimation.start();
        if (loadingAnimation.isRunning()) {
            loadingAnimation.clearAnimationCallbacks();
            loadingAnimation.stop();
        }
        loadingImageView.setVisibility(View.GONE);
    }

    /**
     * Setup the Google Billing service.
     */
    private void setupBilling() {
        // Initialize a BillingClient with PurchasesUpdatedListener onCreate(). Keeps reference in the class
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases() // required for one-time purchases
                .setListener(this) // interface, will receive all purchase updates. Will be used in case the user completes a purchase flow outside the app
                .build();

        // establish a connection to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result continues to getSkus. Any other code shows a snackbar, and the
                // product list stays empty.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready successful response = 0
                    Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                    // The client has just connected, so isReady is true inside getSkus and its
                    // query runs at once.
                    getSkus();
                } else {
                    // Fail
                    Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    Utils.snackbar(DonateActivity.this, getString(R.string.problem_connecting_google));
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The next getSkus or startPurchaseFlow call
                // reconnects through startServiceConnectionIfNeeded.
                Log.d(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Get a list of the products that are available for purchase from Google.
     */
    private void getSkus() {
        // The query is wrapped so it runs only on a ready client. If a needed reconnection fails,
        // the query is dropped and a snackbar is shown.
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getSkus: ");
                List<String> skuList = new ArrayList<>();
                skuList.add(DONATE_99);
                skuList.add(DONATE_3);
                skuList.add(DONATE_6);
                skuList.add(DONATE_10);
                skuList.add(DONATE_20);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // SkuType.INAPP asks for one-time products, as opposed to subscriptions.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                Log.d(TAG, "onSkuDetailsResponse: skuDetailsList.size(): " + skuDetailsList.size());
                                // An empty result changes nothing and shows no message, so the
                                // list stays blank.
                                if (skuDetailsList.size() > 0) {
                                    donationArrayList = new ArrayList<>();
                                    for (SkuDetails skuDetails: skuDetailsList) {
                                        // Each Donation keeps its SkuDetails, which onDonate later
                                        // hands unchanged to startPurchaseFlow.
                                        donationArrayList.add(new Donation(skuDetails.getTitle(),
                                                skuDetails.getSku(), skuDetails.getPrice(), skuDetails));
                                    }
                                    // The list is sorted with Sorter.DonationSorter before the
                                    // adapter is built, so row order follows that comparator
                                    // rather than the order of the query result.
                                    Collections.sort(donationArrayList, new Sorter.DonationSorter());

                                    // create a RecyclerView that contains the products
                                    adapter = new DonationsAdapter(DonateActivity.this, donationArrayList, DonateActivity.this);
                                    recyclerView.setAdapter(adapter);

                                    // stop the loading animated image
                                    if (loadingAnimation.isRunning()) {
                                        loadingAnimation.clearAnimationCallbacks();
                                        loadingAnimation.stop();
                                    }
                                    loadingImageView.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Start the Google purchase flow.
     * @param skuDetails product that is selected by the user at the DonateActivity.
     */
    public void startPurchaseFlow(SkuDetails skuDetails) {
        // The purchase runs only on a ready client. If a needed reconnection fails, the tap
        // produces a snackbar and no purchase flow.
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startPurchaseFlow: ");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // launchBillingFlow is called only when isFeatureSupported for IN_APP_ITEMS_ON_VR
                // reports OK. For any other code the tap ends here, with no flow and no message.
                BillingResult responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.launchBillingFlow(DonateActivity.this, flowParams);// start the purchase flow
                }
            }
        });
    }

    /**
     * Start the connection with Google.
     * @param executeOnSuccess code to be executed after successful connection.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // When the client is ready, the runnable runs at once on the calling thread. Otherwise a
        // new connection is started and the runnable runs in onBillingSetupFinished, only on an OK
        // result. A null runnable is allowed and just skipped.
        if (billingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            // establish a connection to Google Play
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready successful response = 0
                        Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        // Fail
                        Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                        // On failure the runnable is dropped, not retried. The user has to trigger
                        // the action again.
                        Utils.snackbar(DonateActivity.this, getString(R.string.problem_connecting_google));
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Receives the results of launchBillingFlow and any purchase updates the client reports. An OK
     * code with a null list matches none of the specific codes below, so it falls into the last
     * branch: it is logged as failed and a snackbar is shown.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchasesList) {
        // response code = 0
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchasesList != null) {
            Log.d(TAG, "onPurchasesUpdated: purchase SUCCESSFUL!");
            // Every purchase in the update is handled separately, so an update carrying two
            // purchases adds two records and makes two consume calls.
            for (Purchase purchase : purchasesList) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "onPurchasesUpdated: USER_CANCELED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.d(TAG, "onPurchasesUpdated: DEVELOPER_ERROR");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.d(TAG, "onPurchasesUpdated: BILLING_UNAVAILABLE");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "onPurchasesUpdated: ITEM_ALREADY_OWNED");
            // ITEM_ALREADY_OWNED is one of two results that show the user a message. The only
            // other is the last else branch, which catches codes such as SERVICE_DISCONNECTED. The
            // other listed codes are only logged.
            Utils.snackbar(this, getString(R.string.item_already_owned));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            Log.d(TAG, "onPurchasesUpdated: FEATURE_NOT_SUPPORTED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            Log.d(TAG, "onPurchasesUpdated: ITEM_NOT_OWNED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            Log.d(TAG, "onPurchasesUpdated: ITEM_UNAVAILABLE");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Log.d(TAG, "onPurchasesUpdated: ERROR");
        } else { // purchase failed
            Log.d(TAG, "onPurchasesUpdated: failed");
            Utils.snackbar(this, getString(R.string.problem_connecting_google));
        }
    }

    /**
     * Called after a purchase is successfully made or restored. Save the purchase to database and
     * consume it.
     * @param purchase object that contains the purchase information.
     */
    private void handlePurchase(Purchase purchase) {
        // the purchase state is PURCHASED
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // report to Firebase Analytics
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("handlePurchase_" + purchase.getSku(), new Bundle());
            // update the purchase information and save it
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
            // Reached only for the PURCHASED state; pending purchases are neither recorded nor
            // consumed here. The whole User, now holding the new record, is passed to
            // savePurchasesToDatabase through a new TreadrDatabase created for each purchase.
            // Because saving happens before consumption, the record is kept even if consuming
            // fails.
            new TreadrDatabase(this, null).savePurchasesToDatabase(user);

            // consume the purchase so it can be bought again
            if (!purchase.isAcknowledged()) {
                // A purchase is consumed only if it is not yet acknowledged. Consuming both
                // acknowledges it and frees the product for another purchase.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload()) //null if there is no developer payload specified
                                .build();
                // The result is only logged, or shown in a snackbar on failure. An unconsumed
                // purchase stays owned, so buying the same product again would return
                // ITEM_ALREADY_OWNED.
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "onConsumeResponse() success response: SUCCESSFUL:" + billingResult.getResponseCode());
                        } else {
                            // Fail
                            Log.d(TAG, "onConsumeResponse() error code: " + billingResult.getResponseCode());
                            Utils.snackbar(DonateActivity.this, getString(R.string.problem_connecting_google));
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by DonationsAdapter when a row is tapped. It passes the SkuDetails stored in that
     * Donation by getSkus.
     */
    @Override
    public void onDonate(Donation donation) {
        // start the purchase flow for the selected donation item
        startPurchaseFlow(donation.getSkuDetails());
    }
}
