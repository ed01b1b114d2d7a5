/*
 * Runs a short-lived foreground service. With the check action, it walks a chain of asynchronous
 * Firestore and Play Billing callbacks to choose a notification to post. With the alarm action, it
 * schedules the repeating alarm that later starts those checks. The chain loads notifications,
 * news, sales, sale prices and user data, then tries a sale, a general notification, an unused
 * promo code, a reminder and finally a new-runs notice. Each step calls the next only when it
 * finds nothing to show, and fetch failures jump ahead to the promo-code step. Shared preferences
 * hold channel toggles, shown ids and timestamps that stop notices from repeating, while the
 * 15-second handler ends the service even if a callback never arrives.
 */
package com.peltera.runwithtreadr.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.LoginChooserActivity;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Notification;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.receivers.AlarmReceiver;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NotificationService extends Service implements PurchasesUpdatedListener {

    private final String TAG = "NotificationService";

    /**
     * Static, and assigned in onCreate, so every method below depends on onCreate having run
     * first. Every step reads and writes the same "TreadR_Prefs" file through these.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    /**
     * Loaded by getUserData and passed to Utils.isDisplaySale in checkForSales. It stays null when
     * the user document is missing or the read fails.
     */
    private User user;
    private BillingClient billingClient;
    /**
     * Null until getSales succeeds, and then it holds only active sales, sorted by
     * Sorter.SaleSorter. checkForSales treats null and empty alike and moves on to
     * checkForNotifications.
     */
    private ArrayList<Sale> saleArrayList;
    /**
     * Created by getNotifications and then extended by getNewsItems, so getNewsItems needs it to
     * be non-null before it runs.
     */
    private ArrayList<Notification> notificationArrayList;
    /**
     * Set once checkForInternalNotifications starts, so displayNotification does not start that
     * check a second time when it meets an already shown id.
     */
    private boolean internalCheckDone = false;

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPrefs = this.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        Intent launchIntent = new Intent(this, LoginChooserActivity.class);
        int pendingIntentFlag = 0;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, pendingIntentFlag);

        android.app.Notification serviceNotification = Utils.createNotification(getApplicationContext(), "notificationChannelNotificationService", getString(R.string.notification_service), getString(R.string.notification_service_desc), pendingIntent, R.drawable.ic_notification);

        Utils.displayForegroundServiceNotification(this, Constants.NOTIFICATION_ID_NOTIFICATION_SERVICE, serviceNotification, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves this empty string, which falls to the default branch and stops the
        // service. A null action skips the switch entirely.
        String receivedAction = "";

        if (intent != null) {
            receivedAction = intent.getAction();
        }

        if (receivedAction != null) {
            switch (receivedAction) {
                case "actionCheckNotifications":
                    getNotifications();
                    break;

                case "actionSetNotificationAlarm":
                    setNotificationAlarm();
                    break;

                default:
                    stopSelf();
                    break;
            }
        }

        // Shut down the service after 15 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Shutdown from 15 Seconds Handler");
                stopSelf();
            }
        }, 15000L);

        // Not sticky, so the system does not recreate the service after killing it. The next alarm
        // starts it again instead.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First link of the check chain. It runs only if at least one notification channel is enabled
     * and a user is signed in, and otherwise stops at once. On success it passes the loaded list
     * to getNewsItems. On failure it skips straight to checkForPromoCode, which still needs a
     * signed-in user.
     */
    private void getNotifications() {
        if (display()) {
            Log.d(TAG, "getNotifications: ");
            try {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    FirebaseFirestore.getInstance().collection("collectionNotifications")
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "getNotifications: getting Notifications successful");
                                        notificationArrayList = new ArrayList<>();
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            Notification notification = document.toObject(Notification.class);
                                            notificationArrayList.add(notification);
                                        }
                                        getNewsItems();
                                    } else {
                                        Log.d(TAG, "Error getting Notifications: ", task.getException());
                                        checkForPromoCode();
                                    }
                                }
                            });
                } else {
                    stopSelf();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Appends each active news item flagged for notification to notificationArrayList as a channel
     * 0 entry with no user restriction. It then continues to getSales, or to checkForPromoCode if
     * the fetch fails.
     */
    public void getNewsItems() {
        Log.d(TAG, "getNewsItems: ");
        try {
            FirebaseFirestore.getInstance().collection("collectionNews")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getNewsItems: getting News successful");
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    News news = document.toObject(News.class);
                                    if (news.isActive()) {
                                        if (news.isNotify()) {
                                            // Channel 0 routes this through the news toggle and
                                            // the news icon in displayNotification. A null users
                                            // list means the entry goes to every user.
                                            notificationArrayList.add(new Notification(news.getId(), news.getTitle(), news.getDescription(), 0, null, true));
                                        }
                                    }
                                }
                                getSales();
                            } else {
                                Log.d(TAG, "Error getting News: ", task.getException());
                                checkForPromoCode();
                            }
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only active sales, sorts them so that checkForSales can stop at the first one that
     * qualifies, and then fills in their prices. It uses the same channel and sign-in gates as
     * getNotifications.
     */
    private void getSales() {
        if (display()) {
            Log.d(TAG, "getSales: ");
            try {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    FirebaseFirestore.getInstance().collection("collectionSales")
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "getSales: getting Sales successful");
                                        saleArrayList = new ArrayList<>();
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            Sale sale = document.toObject(Sale.class);
                                            if (sale.isActive()) {
                                                saleArrayList.add(sale);
                                            }
                                        }
                                        Collections.sort(saleArrayList, new Sorter.SaleSorter());

                                        getSalePrice();
                                    } else {
                                        Log.d(TAG, "Error getting Sales: ", task.getException());
                                        checkForPromoCode();
                                    }
                                }
                            });
                } else {
                    stopSelf();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Replaces "$sku$" tokens in sale descriptions with the formatted store price of that
     * subscription SKU. For example, a description "Now only $abc$" becomes "Now only " followed
     * by the price returned for SKU abc. With no SKUs it moves straight on to getUserData.
     */
    private void getSalePrice() {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                List<String> subscriptionList = new ArrayList<>();

                // Gathers the SKUs of every active sale into one list, so a single subscription
                // query serves all sales. An SKU listed by two sales is added twice.
                for (Sale sale : saleArrayList) {
                    if (sale.isActive() && sale.getSkuList().size() > 0) {
                        for (String sku : sale.getSkuList()) {
                            subscriptionList.add(sku);
                        }
                    }
                }

                if (subscriptionList.size() > 0) {
                    SkuDetailsParams.Builder subscriptionParams = SkuDetailsParams.newBuilder();
                    subscriptionParams.setSkusList(subscriptionList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(subscriptionParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // A null or empty result leaves the descriptions as they are,
                                    // but getUserData is still called, so the chain carries on
                                    // either way.
                                    if (skuDetailsList != null) {
                                        if (skuDetailsList.size() > 0) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                for (Sale sale : saleArrayList) {
                                                    if (sale.isActive()) {
                                                        if (sale.getSkuList().size() > 0) {
                                                            if (sale.getDescription().contains("$" + skuDetails.getSku() + "$")) {
                                                                sale.setDescription(sale.getDescription().replace("$" + skuDetails.getSku() + "$", skuDetails.getPrice()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    getUserData();
                                }
                            });
                } else {
                    getUserData();
                }
            }
        });
    }

    /**
     * Builds a new BillingClient on every call, so the connection is started each time. The
     * callback runs only from onBillingSetupFinished with an OK response. On any other code,
     * nothing further happens in the chain, and the 15-second handler ends the service.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // Create new Billing Client
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();

        // A freshly built client is not ready until startConnection completes, so this branch is
        // the one normally taken.
        if (billingClient == null || !billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is set up
                        Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });
        } else if (executeOnSuccess != null) {
            executeOnSuccess.run();
        }
    }

    /**
     * Loads the signed-in user's document, keyed by email under collectionUsers, into the user
     * field. It continues to checkForSales whether or not the read succeeds. A missing current
     * user throws inside the try, which is caught and printed, so the chain stops there.
     */
    public void getUserData() {
        Log.d(TAG, "getUserData: ");
        try {
            FirebaseFirestore.getInstance().document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getUserInfo: Success");
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    user = document.toObject(User.class);
                                }
                            } else {
                                Log.d(TAG, "getUserInfo: Failed: ");
                            }

                            checkForSales();
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the first active sale, in sorted order, that is flagged as a notification, passes
     * Utils.isDisplaySale, and either has an empty users list or lists the current user's email.
     * If no sale qualifies, it falls through to checkForNotifications.
     */
    private void checkForSales() {
        Log.d(TAG, "checkForSales: ");

        Notification notification = null;

        if (saleArrayList != null) {
            if (saleArrayList.size() > 0) {
                // Check for Sales first
                for (Sale sale : saleArrayList) {
                    if (sale.isActive()) {
                        if (sale.isNotification()) {
                            if (Utils.isDisplaySale(sale, user, sharedPrefs)) {
                                if (sale.getUsersList().size() > 0) {
                                    try {
                                        if (sale.getUsersList().contains(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                                            // Channel 1 is promotions. The sale's own notification
                                            // id is used, so displayNotification's shown-id list
                                            // stops this sale from being posted twice.
                                            notification = new Notification(sale.getNotificationId(), sale.getTitle(), sale.getDescription(), 1, sale.getUsersList(), sale.isActive());
                                            break;
                                        }
                                    } catch (NullPointerException npe) {
                                        npe.printStackTrace();
                                    }
                                } else {
                                    notification = new Notification(sale.getNotificationId(), sale.getTitle(), sale.getDescription(), 1, sale.getUsersList(), sale.isActive());
                                    break;
                                }
                            }
                        }
                    }
                }

                if (notification != null) {
                    displayNotification(notification);
                } else {
                    checkForNotifications();
                }
            } else {
                checkForNotifications();
            }
        } else {
            checkForNotifications();
        }
    }

    /**
     * Picks an active notification aimed at everyone or at the current user's email. The loop does
     * not break, so the last match in list order wins: general notifications first, then news. If
     * none match, it goes on to checkForPromoCode.
     */
    private void checkForNotifications() {
        Log.d(TAG, "checkForNotifications: ");

        Notification notification = null;

        if (notificationArrayList != null) {
            if (notificationArrayList.size() > 0) {
                for (Notification notificationFor : notificationArrayList) {
                    if (notificationFor.isActive()) {
                        if (notificationFor.getUsersList() != null && notificationFor.getUsersList().size() > 0) {
                            try {
                                if (notificationFor.getUsersList().contains(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                                    notification = notificationFor;
                                }
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                        } else {
                            notification = notificationFor;
                        }
                    }
                }
                if (notification != null) {
                    Log.d(TAG, "checkForNotifications: Not Null");
                    displayNotification(notification);
                } else {
                    checkForPromoCode();
                }
            } else {
                checkForPromoCode();
            }
        } else {
            checkForPromoCode();
        }
    }

    /**
     * Reads the user document again independently of getUserData, because this step is also reached
     * from early failures before the user was loaded.
     */
    private void checkForPromoCode() {
        // Posts a promotions notice when the user holds an unused promo code. If the fetch fails,
        // the user has no codes, or the notice for that code was already shown, it continues to
        // checkForInternalNotifications.
        try {
            FirebaseFirestore.getInstance().document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getUserInfo: Success");
                                try {
                                    DocumentSnapshot document = task.getResult();
                                    if (document.exists()) {
                                        User user = document.toObject(User.class);
                                        if (user.getPromoCodeList() != null && user.getPromoCodeList().size() > 0) {
                                            boolean promoCodeAvailable = false;
                                            String promoCode_string = "";
                                            // When several codes are unused, the last one in the
                                            // list is the one whose code names the preference
                                            // flag.
                                            for (PromoCode promoCode : user.getPromoCodeList()) {
                                                if (!promoCode.isUsed()) {
                                                    promoCodeAvailable = true;
                                                    promoCode_string = promoCode.getCode();
                                                }
                                            }
                                            if (promoCodeAvailable) {
                                                // The per-code flag "promoCodeNoti_<code>" means
                                                // each code is announced at most once on this
                                                // device.
                                                if (!sharedPrefs.getBoolean("promoCodeNoti_" + promoCode_string, false)) {
                                                    // Shares the "appOpenedNotificationId" counter with
                                                    // the internal notices, so each new notice gets a
                                                    // fresh id. For example, a stored 200003 gives
                                                    // 200004, which is then written back.
                                                    int notificationId = sharedPrefs.getInt("appOpenedNotificationId", 200000) + 1;
                                                    displayNotification(new Notification(notificationId, getString(R.string.promo_code_available), getString(R.string.promo_code_noti_desc), 1, null, true));

                                                    prefEditor.putInt("appOpenedNotificationId", notificationId).commit();
                                                    prefEditor.putBoolean("promoCodeNoti_" + promoCode_string, true).commit();
                                                } else {
                                                    checkForInternalNotifications();
                                                }
                                            } else {
                                                checkForInternalNotifications();
                                            }
                                        } else {
                                            checkForInternalNotifications();
                                        }
                                    } else {
                                        checkForInternalNotifications();
                                    }
                                } catch (NullPointerException npe) {
                                    npe.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "getUserInfo: Failed: ");
                                checkForInternalNotifications();
                            }
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a random run reminder on channel 3 when Utils.isTimeFrameOver reports the 5-unit frame
     * since the last internal notice is over and the 7-unit frame since "appOpenedDate" is over.
     * When only the first frame is over, it checks for new runs instead. When the first is not
     * over, it stops.
     */
    private void checkForInternalNotifications() {
        Log.d(TAG, "checkForInternalNotifications: ");

        internalCheckDone = true;

        // A missing timestamp reads as 0, so the first check on a fresh install compares against
        // time zero.
        if (Utils.isTimeFrameOver(sharedPrefs.getLong("internalNotificationDisplayedDate", 0), 5)) {

            if (Utils.isTimeFrameOver(sharedPrefs.getLong("appOpenedDate", 0), 7)) {

                int notificationId = sharedPrefs.getInt("appOpenedNotificationId", Constants.APP_OPENED_NOTIFICATION_ID_DEFAULT) + 1;

                String title = "";
                String description = "";

                Random random = new Random();
                // Title and description are chosen independently, giving 5 × 3 = 15 possible
                // combinations.
                switch (random.nextInt(5)) {
                    case 0:
                        title = getString(R.string.run_reminder_title_1);
                        break;

                    case 1:
                        title = getString(R.string.run_reminder_title_2);
                        break;

                    case 2:
                        title = getString(R.string.run_reminder_title_3);
                        break;

                    case 3:
                        title = getString(R.string.run_reminder_title_4);
                        break;

                    case 4:
                        title = getString(R.string.run_reminder_title_5);
                        break;
                }

                Random random_2 = new Random();
                switch (random_2.nextInt(3)) {
                    case 0:
                        description = getString(R.string.run_reminder_desc_1);
                        break;

                    case 1:
                        description = getString(R.string.run_reminder_desc_2);
                        break;

                    case 2:
                        description = getString(R.string.run_reminder_desc_3);
                        break;
                }

                displayNotification(new Notification(notificationId, title, description, 3, null, true));

                prefEditor.putInt("appOpenedNotificationId", notificationId).commit();
                prefEditor.putBoolean("appOpenedNotification", true).commit();
                // Recording the time here blocks both reminders and new-runs notices until the
                // 5-unit frame has passed again.
                prefEditor.putLong("internalNotificationDisplayedDate", System.currentTimeMillis()).commit();
            } else {
                checkForNewRuns();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Counts the default and shared runs in collectionRuns and posts a channel 2 notice if either
     * count is higher than the one stored in preferences. For example, 3 default runs against a
     * stored 2 triggers it, whatever the shared count. Otherwise, or on a failed fetch, it stops.
     */
    private void checkForNewRuns() {
        Log.d(TAG, "checkForNewRuns: ");
        try {
            FirebaseFirestore.getInstance().collection("collectionRuns")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getRuns: getting runs successful");
                                ArrayList<Run> list = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Run run = document.toObject(Run.class);
                                    list.add(run);
                                }

                                int defaultQty = 0;
                                int sharedQty = 0;

                                for (Run run : list) {
                                    if (run.isDefaultRun()) {
                                        defaultQty++;
                                    }

                                    if (run.isShared()) {
                                        sharedQty++;
                                    }
                                }

                                if (defaultQty > sharedPrefs.getInt("defaultRunsQty", 0) || sharedQty > sharedPrefs.getInt("sharedRunsQty", 0)) {
                                    // Uses the same id counter as the reminder and promo notices,
                                    // so the new id never repeats one already recorded in
                                    // "notificationsDisplayed".
                                    int notificationId = sharedPrefs.getInt("appOpenedNotificationId", Constants.APP_OPENED_NOTIFICATION_ID_DEFAULT) + 1;
                                    displayNotification(new Notification(notificationId, getString(R.string.new_runs_), getString(R.string.new_runs_desc), 2, null, true));
                                    prefEditor.putInt("appOpenedNotificationId", notificationId).commit();
                                    prefEditor.putLong("internalNotificationDisplayedDate", System.currentTimeMillis()).commit();
                                } else {
                                    stopSelf();
                                }
                            } else {
                                Log.d(TAG, "Error getting Runs: ", task.getException());
                                stopSelf();
                            }
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the notification unless its id is already in the comma-separated
     * "notificationsDisplayed" list. It then appends the id and stops the service. For a repeated
     * id, it instead runs the internal-notification check once per service run.
     */
    private void displayNotification(Notification notification) {

        if (notification != null) {
            // Check if this notification has already been displayed
            if (!Arrays.asList(sharedPrefs.getString("notificationsDisplayed", "").split(",")).contains(String.valueOf(notification.getNotificationId()))) {

                // Notification wasn't displayed previously, so we can launch it

                android.app.Notification notiToDisplay = null;

                Intent notificationIntent = new Intent(this, LoginChooserActivity.class);
                notificationIntent.setAction("displayNotificationDialog");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Passed as an extra so LoginChooserActivity can show the full notification in a
                // dialog when the notice is tapped.
                notificationIntent.putExtra("argNotification", notification);

                // The request code is the notification id, so each shown notification keeps its own
                // extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, notification.getNotificationId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Each channel number maps to one preference toggle and one channel id. When the
                // toggle is off, notiToDisplay stays null, but the id is still appended to the
                // shown list below.
                switch (notification.getChannel()) {
                    case 0:
                        if (sharedPrefs.getBoolean("notificationsNews", true)) {
                            notiToDisplay = Utils.createNotification(getApplicationContext(), "notificationChannelNews", notification.getTitle(), notification.getDescription(), contentIntent, getDrawableIcon(0));
                        }
                        break;

                    case 1:
                        if (sharedPrefs.getBoolean("notificationsPromotions", true)) {
                            notiToDisplay = Utils.createNotification(getApplicationContext(), "notificationChannelPromotions", notification.getTitle(), notification.getDescription(), contentIntent, getDrawableIcon(1));
                        }
                        break;

                    case 2:
                        if (sharedPrefs.getBoolean("notificationsNewRuns", true)) {
                            notiToDisplay = Utils.createNotification(getApplicationContext(), "notificationChannelNewRuns", notification.getTitle(), notification.getDescription(), contentIntent, getDrawableIcon(2));
                        }
                        break;

                    case 3:
                        if (sharedPrefs.getBoolean("notificationsReminders", true)) {
                            notiToDisplay = Utils.createNotification(getApplicationContext(), "notificationChannelReminders", notification.getTitle(), notification.getDescription(), contentIntent, getDrawableIcon(3));
                        }
                        break;
                }

                Utils.displayNotification(getApplicationContext(), notification.getNotificationId(), notiToDisplay);

                // Save new shown notification
                prefEditor.putString("notificationsDisplayed", sharedPrefs.getString("notificationsDisplayed", "") + "," + notification.getNotificationId()).commit();
            } else {
                // Notification has been displayed previously, so check for internal notifications

                if (!internalCheckDone) {
                    checkForInternalNotifications();
                    internalCheckDone = true;
                }
            }
        }
        stopSelf();
    }

    /**
     * Returns the icon for a channel number from 0 to 3. Below API 21 it uses the PNG variants,
     * and any other channel gives 0.
     */
    private int getDrawableIcon(int channel) {
        switch (channel) {
            case 0:
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.ic_notification_news;
                } else {
                    return R.drawable.ic_notification_news_png;
                }

            case 1:
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.ic_notification_promos;
                } else {
                    return R.drawable.ic_notification_promos_png;
                }

            case 2:
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.ic_notification_new_runs;
                } else {
                    return R.drawable.ic_notification_new_runs_png;
                }

            case 3:
                if (Build.VERSION.SDK_INT >= 21) {
                    return R.drawable.ic_notification_reminders;
                } else {
                    return R.drawable.ic_notification_reminders_png;
                }

            default:
                return 0;
        }
    }

    /**
     * Returns true when any of the four channel toggles is on. Each toggle defaults to true, so
     * the chain runs unless the user has turned off all four.
     */
    private boolean display() {
        // News
        if (sharedPrefs.getBoolean("notificationsNews", true)) {
            return true;
        }
        // Promotions
        if (sharedPrefs.getBoolean("notificationsPromotions", true)) {
            return true;
        }
        // New Runs
        if (sharedPrefs.getBoolean("notificationsNewRuns", true)) {
            return true;
        }
        // Reminders
        if (sharedPrefs.getBoolean("notificationsReminders", true)) {
            return true;
        }
        return false;
    }

    /**
     * Schedules the repeating broadcast to AlarmReceiver only once, guarded by
     * "isNotificationAlarmSet". Later calls just stop the service. The inexact RTC alarm lets the
     * system batch it, and it does not wake the device.
     */
    private void setNotificationAlarm() {
        Log.d(TAG, "setNotificationAlarm()");

        // Start Notification Check Repeating Alarm if not set already
        if (!sharedPrefs.getBoolean("isNotificationAlarmSet", false)) {
            AlarmManager alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.setAction("");

            // Check for new notifications repeating alarm
            alarmMgr.setInexactRepeating(AlarmManager.RTC, Constants.NOTIFICATION_ALARM_DURATION, Constants.NOTIFICATION_ALARM_DURATION, PendingIntent.getBroadcast(this, 0, intent, 0));

            prefEditor.putBoolean("isNotificationAlarmSet", true).commit();

            Log.d(TAG, "NotificationAlarm: Alarm Set");
        }

        stopSelf();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
