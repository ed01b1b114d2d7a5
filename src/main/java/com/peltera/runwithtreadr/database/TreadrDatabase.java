/*
 * Wraps Cloud Firestore reads and writes for the signed-in user's profile document (keyed by
 * email), that user's run-history subcollection, the run catalogue and several read-only content
 * collections, and reports results through one listener interface. Most user writes follow the
 * same chain: read the user document, and if it exists, update a small map of fields, then call a
 * listener method or show a snackbar when the write completes. List reads turn each snapshot into
 * a model object with toObject and hand the list to the listener, passing the caller's source and
 * callCode back unchanged. Run loading is a three-stage chain (getRuns, then getDefaultRuns, then
 * getSharedRuns) that fills one map keyed by runId before the listener fires once. A static
 * preferences editor holds a runHistoryUpdate flag that getUserData sets and transitionRunHistory
 * clears.
 */
package com.peltera.runwithtreadr.database;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Referral;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.utils.Sorter;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no cached data of its own: each public method starts a fresh asynchronous Firestore call
 * and returns at once, and results arrive later through the listener on the Tasks callback thread,
 * which is the main thread by default. Because the preference fields are static, constructing a
 * new instance replaces them for every existing instance too.
 */
public class TreadrDatabase {
    private final String TAG = "TreadrDatabase";
    /**
     * Some methods use this field and others call FirebaseFirestore.getInstance() directly; both
     * give the default app's single Firestore instance, so they reach the same database.
     */
    FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

    /**
     * Used to show snackbars, to look up string resources, and in deleteRun as the lifecycle scope
     * for the completion callback.
     */
    private Activity activity;
    /**
     * Save paths check it for null before calling it; the read paths (getUserData, the run chain,
     * getRun, getSales, deleteRun, tips, stretches, voices, news, prompts) call it directly, so
     * those need a non-null listener.
     */
    private OnTreadrDatabaseListener listener;
    /**
     * Static, so the value set by the most recent constructor is shared by all instances;
     * getUserData writes the runHistoryUpdate flag here and transitionRunHistory resets it.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public TreadrDatabase(Activity activity, OnTreadrDatabaseListener listener) {
        // Opens the private preferences file named by this literal. Creating the editor once here
        // means both flag writers below share the same editor.
        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Activity.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Callback surface for the asynchronous calls. Methods that take source and callCode get back
     * exactly the values the caller passed, so one listener can tell apart several outstanding
     * requests of the same kind.
     */
    public interface OnTreadrDatabaseListener {
        /**
         * The flag is the isMyRun value from saveRunToRuns; the favourite-list save and
         * saveRunToDefault always pass false.
         */
        void onSavedToDatabase(boolean myRun);
        void onSharedToDatabase();
        void onFavSavedToDatabase();
        /**
         * Fired after a history entry is saved by saveHistoryToDatabase and also after one is
         * deleted by deleteHistoryRunFromDatabase, so the listener cannot tell the two apart from
         * this call.
         */
        void onHistorySavedToDatabase();
        void onSaveFailed();
        void onFavSaveFailed();
        /**
         * Fired if any of the chained steps in the history save or delete fails: the totals
         * update, the subcollection read, the set or the delete.
         */
        void onHistorySaveFailed();
        /**
         * Fired only after the myRunsList field on the user document was updated, either directly
         * or as the follow-up step of saveRunToRuns.
         */
        void onSavedMyRun();
        void onDeleteFailed();
        void onShareFailed();

        /**
         * Delivered once per getUserData call with the history list already attached, either from
         * the subcollection or, when that is empty or fails, as deserialized from the user
         * document.
         */
        void onGetUserFromDatabase(User user, int source, int callCode);
        /**
         * Receives the single map built by the getRuns, getDefaultRuns and getSharedRuns chain,
         * keyed by runId.
         */
        void onGetRunsFromDatabase(HashMap<String, Run> allRunsHashMap, int source, int callCode);
        void onGetDefaultRunsFromDatabase(ArrayList<Run> defaultRuns, int source, int callCode);
        /**
         * The list holds only active sales, already sorted with Sorter.SaleSorter.
         */
        void onGetSalesDatabase(ArrayList<Sale> salesList, int source, int callCode);
        void onGetRunFromDatabase(Run run);
        void onGetDefaultRunFromDatabase(Run run);
        /**
         * Called from deleteRun only if the delete succeeds while the activity is still active.
         */
        void onDeleteRunFromDatabase();
        void onGetTipsFromDatabase(ArrayList<Tip> tipList, int source, int callCode);
        void onGetStretchesFromDatabase(ArrayList<Stretch> stretchList, int source, int callCode);
        /**
         * The list holds only voices whose active flag is set; no source or callCode is echoed
         * here.
         */
        void onGetVoicesFromDatabase(ArrayList<Voice> voiceList);
        /**
         * Same active-only filter as voices, in the order the query returned them.
         */
        void onGetNewsFromDatabase(ArrayList<News> newsList);
        void onGetUpgradePrompts(UpgradePromptList upgradePromptList);
        void onAddedTotalRuns();
        /**
         * Fired only when a new referral document was created; an existing referral shows a
         * snackbar instead and skips this call.
         */
        void onReferralAdded();
    }

    //================================
    //=== Get User Info from Cloud

    public void getUserData(final int source, final int callCode) {
        // Loads the signed-in user's profile in two reads: the document collectionUsers/<email>,
        // then its collectionRunHistory subcollection ordered newest first. The listener is called
        // once, after the second read. If nobody is signed in, the email is null, the first read
        // fails or the document does not exist, nothing is reported to the listener.
        Log.d(TAG, "getUserData: ");
        try {
            // A null user means nobody is signed in; the method then ends without a callback.
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                final String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                // Accounts without an email address cannot be looked up, because the email is the
                // document id.
                if (email != null) {
                    // The email is used as the document id, so the path is the collection name
                    // plus the raw address.
                    DocumentReference docRef = firebaseFirestore.document("collectionUsers/" + email);
                    docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getUserInfo: Success");
                                DocumentSnapshot document = task.getResult();
                                // A successful read of a missing document still returns a
                                // snapshot, so existence has to be checked separately; a missing
                                // profile ends the chain silently.
                                if (document.exists()) {
                                    // Declared final because the inner history callback uses it to
                                    // attach the list and pass the user on.
                                    final User userObj = document.toObject(User.class);

                                    // Ordering by date descending puts the newest entry at index
                                    // 0, which saveHistoryToDatabase relies on when it writes
                                    // get(0).
                                    firebaseFirestore.collection("collectionUsers")
                                            .document(email)
                                            .collection("collectionRunHistory")
                                            .orderBy("date", Query.Direction.DESCENDING)
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        Log.d(TAG, "getRunHistory: getting RunHistory successful");
                                                        ArrayList<RunHistory> runHistoryArrayList = new ArrayList<>();
                                                        // Each subcollection document becomes one
                                                        // RunHistory, in the query's newest-first order.
                                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                                            RunHistory runHistoryObj = document.toObject(RunHistory.class);
                                                            runHistoryArrayList.add(runHistoryObj);
                                                        }
                                                        Log.d(TAG, "onComplete: runHistoryArrayList: " + runHistoryArrayList.size());
                                                        // The subcollection list replaces the one from the
                                                        // user document only when it has at least one entry;
                                                        // an empty result keeps whatever runHistoryList the
                                                        // profile document held.
                                                        if(runHistoryArrayList.size() > 0)
                                                            userObj.setRunHistoryList(runHistoryArrayList);
                                                        // Detects history that still lives only on the user
                                                        // document: for example 0 subcollection documents
                                                        // but 12 embedded entries sets runHistoryUpdate to
                                                        // true. commit() writes synchronously so the flag is
                                                        // on disk before the listener runs.
                                                        // transitionRunHistory later moves the entries and
                                                        // sets the flag back to false.
                                                        if(runHistoryArrayList.size() == 0 && userObj.getRunHistoryList().size() > 0) {
                                                            prefEditor.putBoolean("runHistoryUpdate", true).commit();
                                                        }
                                                        listener.onGetUserFromDatabase(userObj, source, callCode);
                                                    } else {
                                                        Log.d(TAG, "Error getting RunHistory: ", task.getException());
                                                        // A failed history query still delivers the user,
                                                        // with the history as deserialized from the profile
                                                        // document, so callers always get the profile when
                                                        // the first read worked.
                                                        listener.onGetUserFromDatabase(userObj, source, callCode);
                                                    }
                                                }
                                            });
                                }
                            } else {
                                // Failure is only logged; the listener gets no call, so callers
                                // waiting on onGetUserFromDatabase must not depend on it firing.
                                Log.d(TAG, "getUserInfo: Failed: ");
                            }
                        }
                    });
                }
            }
        } catch(NullPointerException ne) {
            // Exceptions thrown while starting the reads end here and are only printed; exceptions
            // thrown later inside the callbacks are not caught by this block.
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save MyRuns Data to Cloud

    public synchronized void saveMyRunsToDatabase(final List myRunArrayList) {
        // Replaces the myRunsList field of the user document with the given list. synchronized
        // covers only scheduling the read; the callbacks run later, outside the lock. Success
        // fires onSavedMyRun, and a failed update fires onSaveFailed plus a snackbar.
        Log.d(TAG, "saveMyRunsToDatabase: ");
        try {
            // With nobody signed in, getCurrentUser() returns null; the resulting
            // NullPointerException falls into the generic catch below and nothing is reported.
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            // Reading first confirms the profile exists, since a Firestore update on a missing
            // document fails; when it is missing the method simply stops.
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // The whole array field is overwritten with the passed list rather
                            // than merged, so the caller must pass the complete list, not just new
                            // ids.
                            itemMap.put("myRunsList", myRunArrayList);

                            // update() changes only the keys in the map and leaves every other
                            // field of the profile as it was.
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: MyRuns Save Successful");
                                        if (listener != null) listener.onSavedMyRun();
                                    } else {
                                        Log.d(TAG, "onComplete:  MyRuns Save Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        // Both the snackbar and the resource lookup need a live
                                        // activity reference.
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        }
                    } else {
                        // Reached when the existence read fails; the guard keeps a failure inside
                        // the callback from escaping it.
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            // Unlike the other save methods, this read failure also notifies the
                            // listener, so the caller hears about the failure whichever step
                            // fails.
                            if (listener != null) listener.onSaveFailed();
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save FavRuns Data to Cloud

    public synchronized void saveFavRunsToDatabase(final List favRunArrayList) {
        // Same read-then-update chain as the my-runs save, but writes favRunsList. Success is
        // reported as onSavedToDatabase(false), not a dedicated favourite callback. A failed
        // update fires onSaveFailed and a snackbar.
        Log.d(TAG, "saveFavRunsToDatabase: ");
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // Overwrites the entire favourites array with the list passed in.
                            itemMap.put("favRunsList", favRunArrayList);

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: FavRuns Save Successful");
                                        // false marks this as not the user's own run in the shared
                                        // success callback.
                                        if (listener != null) listener.onSavedToDatabase(false);
                                    } else {
                                        Log.d(TAG, "onComplete:  FavRuns Save Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // A failed existence read only logs and shows a snackbar; the listener
                            // is not called on this path.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save Pace Data to Cloud

    public synchronized void savePaceToDatabase(final User user) {
        // Writes pace and premiumUser together from the given user. Success shows the pace_saved
        // snackbar; no listener method is called on any path, and failures are only logged.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("pace", user.getPace());
                            // premiumUser is written alongside pace here, and also by the
                            // run-count, purchase and login saves, so each of those refreshes the
                            // premium flag on the server.
                            itemMap.put("premiumUser", user.isPremiumUser());
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Pace Save Successful");
                                        // This is the only user-visible confirmation in this
                                        // method; a failed update gives no feedback beyond the
                                        // log.
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.pace_saved));
                                    } else {
                                        Log.d(TAG, "onComplete:  Pace Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // The read-failure path only logs; no snackbar or callback.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save RunQty Data to Cloud

    public synchronized void saveRunQtyDatabase(final User user) {
        // Writes runQty and premiumUser from the user object; outcomes are logged only, with no
        // listener or snackbar on any path.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());

            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // The value is copied as-is from the user object; no increment happens
                            // here, so the caller must have updated the count first.
                            itemMap.put("runQty", user.getRunQty());
                            itemMap.put("premiumUser", user.isPremiumUser());

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: RunQty Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  RunQty Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // Read failure here is only logged.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save Purchases Data to Cloud

    public synchronized void savePurchasesToDatabase(final User user) {
        // Writes the purchases list and premiumUser; like the run-count save, results are logged
        // only.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());

            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // Replaces the whole purchasesList array with the user's current list.
                            itemMap.put("purchasesList", user.getPurchasesList());
                            itemMap.put("premiumUser", user.isPremiumUser());

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: PurchasesList Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  PurchasesList Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // Only a log entry; the caller gets no signal.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save PromoCode Data to Cloud

    public synchronized void savePromoCodesToDatabase(final User user) {
        // Writes only promoCodeList, without the premiumUser field that the other purchase-related
        // saves include. Results are logged only.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());

            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // Overwrites the whole promo code array with the user's list.
                            itemMap.put("promoCodeList", user.getPromoCodeList());

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: PromoCodeList Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  PromoCodeList Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // Log only; no feedback to the caller.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save RunHistory Stats to Cloud

    public void saveHistoryToDatabase(final User user) {
        // Two-phase save of a finished run: first the five running totals on the profile, then the
        // newest history entry as its own document under collectionRunHistory. The second phase
        // starts only after the totals update succeeds. Success fires onHistorySavedToDatabase;
        // failure at any later step fires onHistorySaveFailed plus a snackbar.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // The totals come straight from the user object, so the caller must
                            // already have added the new run's figures into them.
                            itemMap.put("distanceTotal", user.getDistanceTotal());
                            itemMap.put("caloriesBurnedTotal", user.getCaloriesBurnedTotal());
                            itemMap.put("stepTotal", user.getStepTotal());
                            itemMap.put("activeTimeTotal", user.getActiveTimeTotal());
                            itemMap.put("completeRunQty", user.getCompleteRunQty());

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Index 0 is the entry written, so the list must be
                                        // non-empty and hold the newest run first, matching the
                                        // descending order getUserData loads.
                                        final RunHistory runHistory = user.getRunHistoryList().get(0);
                                        // The document id is the entry's date value, e.g. date
                                        // 1234 gives collectionRunHistory/1234; two entries with
                                        // the same date share one document and the later write
                                        // replaces the earlier one.
                                        final DocumentReference docRef = FirebaseFirestore.getInstance()
                                                .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail()
                                                        + "/collectionRunHistory/" + runHistory.getDate());
                                        // This read only gates the write on the read succeeding;
                                        // the snapshot it returns is not used.
                                        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    DocumentSnapshot document = task.getResult();
                                                    // Fields are copied one by one into a map instead of
                                                    // passing the object, so only these ten keys are
                                                    // stored.
                                                    Map<String, Object> itemMap = new HashMap<>();
                                                    itemMap.put("runId", runHistory.getRunId());
                                                    itemMap.put("date", runHistory.getDate());
                                                    itemMap.put("newRun", runHistory.isNewRun());
                                                    itemMap.put("timeInSeconds", runHistory.getTimeInSeconds());
                                                    itemMap.put("workoutStride", runHistory.getWorkoutStride());
                                                    itemMap.put("distance", runHistory.getDistance());
                                                    itemMap.put("caloriesBurned", runHistory.getCaloriesBurned());
                                                    itemMap.put("steps", runHistory.getSteps());
                                                    itemMap.put("heartRateList", runHistory.getHeartRateList());
                                                    itemMap.put("segmentStatusList", runHistory.getSegmentStatusList());
                                                    // set() replaces the whole document, so saving again
                                                    // for the same date overwrites all ten fields.
                                                    docRef.set(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                Log.d(TAG, "onComplete: RunHistory Save Successful");
                                                                // Success reaches the listener only after the totals
                                                                // update, the read and the set have all succeeded.
                                                                if (listener != null) listener.onHistorySavedToDatabase();
                                                            } else {
                                                                Log.d(TAG, "onComplete:  RunHistory Save Failed: " + task.getException());
                                                                if (listener != null) listener.onHistorySaveFailed();
                                                                Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    try {
                                                        // Read failure of the history document; the totals
                                                        // were already written, so server totals can now
                                                        // count a run whose entry is missing.
                                                        Log.d(TAG, "onComplete:  RunHistory Save Failed: " + task.getException());
                                                        if (listener != null) listener.onHistorySaveFailed();
                                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                                    } catch (RuntimeExecutionException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // Totals update failed; the history document is not
                                        // attempted.
                                        Log.d(TAG, "onComplete:  RunHistory Save Failed: " + task.getException());
                                        if (listener != null) listener.onHistorySaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });

                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            // Failure of the first profile read gives a snackbar but no listener
                            // call.
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Delete RunHistory Stats to Cloud

    public void deleteHistoryRunFromDatabase(final User user, final Long runHistoryDate) {
        // Mirrors saveHistoryToDatabase in reverse: writes the five totals from the user object,
        // then deletes the history document whose id is the given date. Both success and failure
        // are reported through the same history callbacks that the save path uses.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // Totals are written exactly as the user object holds them; any
                            // subtraction for the removed run must already be done by the caller.
                            itemMap.put("distanceTotal", user.getDistanceTotal());
                            itemMap.put("caloriesBurnedTotal", user.getCaloriesBurnedTotal());
                            itemMap.put("stepTotal", user.getStepTotal());
                            itemMap.put("activeTimeTotal", user.getActiveTimeTotal());
                            itemMap.put("completeRunQty", user.getCompleteRunQty());

                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // String.valueOf turns the Long date into the document id,
                                        // the same id form saveHistoryToDatabase creates, e.g.
                                        // 1234 deletes collectionRunHistory/1234.
                                        FirebaseFirestore.getInstance()
                                                .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail()
                                                        + "/collectionRunHistory/" + String.valueOf(runHistoryDate))
                                                .delete()
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        Log.d(TAG, "onComplete: RunHistory delete Successful");
                                                        // Deleting a document that does not exist still
                                                        // succeeds in Firestore, so this fires even when no
                                                        // entry matched the date.
                                                        if (listener != null) listener.onHistorySavedToDatabase();
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Log.d(TAG, "onComplete:  RunHistory delete Failed: ");
                                                        // The totals were already updated before this
                                                        // failure, so the profile and the subcollection can
                                                        // disagree afterwards.
                                                        if (listener != null) listener.onHistorySaveFailed();
                                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                                    }
                                                });
                                    } else {
                                        // Totals update failed, so the delete is never issued.
                                        Log.d(TAG, "onComplete:  RunHistory delete Failed: " + task.getException());
                                        if (listener != null) listener.onHistorySaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });

                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            // The first read failed; only a snackbar, with no listener call.
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //================================
    //=== Save Login Track Data to Cloud

    public synchronized void saveLoginToDatabase(final User user) {
        // Writes loginList and premiumUser from the user object; outcomes are only logged.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // The whole login array is replaced, so the list passed in must
                            // already contain the newest entry.
                            itemMap.put("loginList", user.getLoginList());
                            itemMap.put("premiumUser", user.isPremiumUser());
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Login Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  Login Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // Log only on read failure.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save TreadRize Qty Data to Cloud

    public synchronized void saveTreadrizeQtyToDatabase(final User user) {
        // Writes only treadrizeQty from the user object; results are logged only.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // Copied as-is; the caller does any counting before calling.
                            itemMap.put("treadrizeQty", user.getTreadrizeQty());
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: TreadRize Qty Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  TreadRize Qty Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save Premium Voice Selection to Cloud

    public synchronized void savePremiumVoiceSelectionToDatabase(final User user) {
        // Writes premiumVoiceSelection from the user object; the result is only logged.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // A single field update; other voice settings are left untouched.
                            itemMap.put("premiumVoiceSelection", user.getPremiumVoiceSelection());
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: FreeVoiceSelection Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  FreeVoiceSelection Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save Free Voice Selections to Cloud

    public synchronized void saveFreeVoiceSelectionToDatabase(final User user) {
        // Writes the freeVoiceSelections field; like the premium selection it reports nothing to
        // the listener or the screen.
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Map<String, Object> itemMap = new HashMap<>();
                            // The whole selections value is replaced with the user's current one.
                            itemMap.put("freeVoiceSelections", user.getFreeVoiceSelections());
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: FreeVoiceSelection Save Successful");
                                    } else {
                                        Log.d(TAG, "onComplete:  FreeVoiceSelection Save Failed: " + task.getException());
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Save Default Run Data to Cloud

    public void saveRunToDefault(final Run run) {
        // Upserts the run into collectionDefaultRuns under its runId: update() if the document
        // exists, otherwise set(). Both successes report onSavedToDatabase(false); a failure of
        // either write or of the initial read shows a snackbar, and write failures also fire
        // onSaveFailed.
        Log.d(TAG, "saveRunToDefault: ");
        try {
            // The runId is the document id, so calling again with the same id changes the existing
            // document instead of adding a new one.
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionDefaultRuns/" + run.getRunId());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();

                        // The map is built before the existence branch so the update and create
                        // paths write the same ten fields.
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("runId", run.getRunId());
                        // Creator id and name are fixed literals here rather than the run's own
                        // creator fields.
                        itemMap.put("creatorUserId", "owner@mail.example");
                        itemMap.put("creatorName", "App Team");
                        itemMap.put("runName", run.getRunName());
                        itemMap.put("types", run.getTypes());
                        itemMap.put("time", run.getTime());
                        itemMap.put("runSegmentList", run.getRunSegmentList());
                        itemMap.put("reviewList", run.getReviewList());
                        itemMap.put("shared", run.isShared());
                        // timesRan is not in this map, unlike saveRunToRuns, so default copies do
                        // not store a run count.
                        itemMap.put("defaultRun", run.isDefaultRun());

                        // update() on an existing document keeps any fields not in the map; set()
                        // on a new one creates exactly these.
                        if (document.exists()) {
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Run Updated Successful");
                                        if (listener != null) listener.onSavedToDatabase(false);
                                    } else {
                                        Log.d(TAG, "onComplete:  Run Update Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        } else {
                            // Created only when the existence read succeeded and found no
                            // document.
                            docRef.set(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Run Saved Successful");
                                        if (listener != null)
                                            listener.onSavedToDatabase(false);
                                    } else {
                                        Log.d(TAG, "onComplete:  Run Save Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });

                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a run into collectionRuns under its runId, using the run's own creator fields and
     * timesRan. After either write succeeds it fires onSavedToDatabase(isMyRun), and for the
     * user's own run it also rewrites myRunsList, which leads to a later onSavedMyRun. Failures
     * fire onSaveFailed plus a snackbar.
     */
    public void saveRunToRuns(final Run run, final boolean isMyRun, final User user) {
        Log.d(TAG, "saveRunToRuns: ");
        try {
            // Document id equals the runId field, which is what lets getRun fetch by path and
            // getRuns query by the runId field and reach the same document.
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionRuns/" + run.getRunId());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();

                        // Shared by the update and create branches so both write the same eleven
                        // keys.
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("runId", run.getRunId());
                        itemMap.put("creatorUserId", run.getCreatorUserId());
                        itemMap.put("creatorName", run.getCreatorName());
                        itemMap.put("runName", run.getRunName());
                        itemMap.put("types", run.getTypes());
                        itemMap.put("time", run.getTime());
                        itemMap.put("runSegmentList", run.getRunSegmentList());
                        itemMap.put("reviewList", run.getReviewList());
                        itemMap.put("shared", run.isShared());
                        itemMap.put("defaultRun", run.isDefaultRun());
                        // timesRan is the run's stored count; this method writes it but does not
                        // change it.
                        itemMap.put("timesRan", run.getTimesRan());

                        // Existing document: update() keeps any other fields; new document: set()
                        // creates it with only these keys.
                        if (document.exists()) {
                            docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Run Updated Successful");
                                        // The follow-up myRunsList save sits inside the listener
                                        // check, so with no listener that second write does not
                                        // happen.
                                        if (listener != null) {
                                            listener.onSavedToDatabase(isMyRun);
                                            if(isMyRun) {
                                                // Triggers a second, independent read-then-update of
                                                // the profile; the caller first gets
                                                // onSavedToDatabase(true) and later onSavedMyRun or
                                                // onSaveFailed.
                                                saveMyRunsToDatabase(user.getMyRunsList());
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "onComplete:  Run Update Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        } else {
                            docRef.set(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Run Saved Successful");
                                        if (listener != null) {
                                            listener.onSavedToDatabase(isMyRun);
                                            if(isMyRun) {
                                                // Same follow-up as the update branch, so creating a
                                                // new own run also records it in myRunsList.
                                                saveMyRunsToDatabase(user.getMyRunsList());
                                            }
                                        }
                                    } else {
                                        Log.d(TAG, "onComplete:  Run Save Failed: " + task.getException());
                                        if (listener != null) listener.onSaveFailed();
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            // A failed existence read gives only a snackbar, with no listener
                            // call.
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get Runs from Cloud

    public void getRuns(final int source, final int callCode, User user) {
        // Collects run ids from the user's history, own runs and favourites, fetches each from
        // collectionRuns, then adds default and shared runs in the two chained helpers. All
        // results go into one map keyed by runId, delivered once by getSharedRuns. The three lists
        // on the user must be non-null, or the exception is caught here and no callback follows.
        Log.d(TAG, "getRuns: ");
        try {
            /** Build RunId list */
            ArrayList<String> allRunIdList = new ArrayList<>();

            // contains() keeps the list free of duplicates, so a run that appears in history, own
            // runs and favourites is queried once; order is history ids first, then own, then
            // favourites.
            for (RunHistory allHistory : user.getRunHistoryList()) {
                if (!allRunIdList.contains(allHistory.getRunId()))
                    allRunIdList.add(allHistory.getRunId());
            }

            for (String myRun : user.getMyRunsList()) {
                if (!allRunIdList.contains(myRun))
                    allRunIdList.add(myRun);
            }

            for (String favRun : user.getFavRunsList()) {
                if (!allRunIdList.contains(favRun))
                    allRunIdList.add(favRun);
            }

            /** Get all Runs from User */
            final HashMap<String, Run> allRunsHashMap = new HashMap<>();
            // With no ids, the per-id stage is skipped and the chain goes straight to default
            // runs.
            if (allRunIdList.size() > 0) {
                // A one-element array lets the anonymous callbacks change the count, since
                // captured locals must be effectively final. Task callbacks run on the main thread
                // by default, so the increments do not race.
                final int[] counter = {0};
                for (String runId : allRunIdList) {
                    // One query per id, all started at once, so they can finish in any order; the
                    // counter, not the loop, decides when this stage is done.
                    firebaseFirestore.collection("collectionRuns")
                            .whereEqualTo("runId", runId)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            Run runObj = document.toObject(Run.class);
                                            // Keyed by runId, so a query that returns several
                                            // documents with the same runId keeps only the last
                                            // one read.
                                            allRunsHashMap.put(runObj.getRunId(), runObj);
                                        }
                                    } else {
                                        Log.d(TAG, "Error getting Runs: ", task.getException());
                                    }
                                    // Counted on failure as well as success, so one failed query
                                    // does not stall the chain; for example with 3 ids and one
                                    // failure the count still reaches 3 and the next stage starts
                                    // with 2 runs.
                                    counter[0]++;
                                    // Equality with the list size means the last outstanding query
                                    // has just finished; only that callback moves on to default
                                    // runs.
                                    if (counter[0] == allRunIdList.size()) {
                                        getDefaultRuns(source, callCode, allRunsHashMap);
                                    }
                                }
                            });
                }
            } else {
                getDefaultRuns(source, callCode, allRunsHashMap);
            }
        } catch (NullPointerException ne) {
            // Reached when a user list is null; the chain stops here and the listener is never
            // called.
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second stage: adds every collectionRuns document whose defaultRun field is true to the
     * shared map, then passes to getSharedRuns whether or not the query worked. It reads
     * collectionRuns, not the collectionDefaultRuns collection that saveRunToDefault writes.
     */
    private void getDefaultRuns(final int source, final int callCode, final HashMap<String, Run> allRunsHashMap) {
        Log.d(TAG, "getDefaultRuns: ");
        try {
            firebaseFirestore.collection("collectionRuns")
                    .whereEqualTo("defaultRun", true)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Run runObj = document.toObject(Run.class);
                                    // A run already added by the per-id stage is replaced by this
                                    // copy under the same key, so the map holds one entry per
                                    // runId.
                                    allRunsHashMap.put(runObj.getRunId(), runObj);
                                }
                            } else {
                                Log.d(TAG, "Error getting Runs: ", task.getException());
                            }
                            // Called on both success and failure, so a failed default query still
                            // lets the shared stage and the final callback run.
                            getSharedRuns(source, callCode, allRunsHashMap);
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last stage: adds every run whose shared field is true and then hands the complete map to the
     * listener, so onGetRunsFromDatabase fires once per getRuns call that gets past its id lists.
     */
    private void getSharedRuns(final int source, final int callCode, final HashMap<String, Run> allRunsHashMap) {
        Log.d(TAG, "getSharedRuns: ");
        try {
            firebaseFirestore.collection("collectionRuns")
                    .whereEqualTo("shared", true)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Run runObj = document.toObject(Run.class);
                                    // Same key rule as the earlier stages: a shared run that was
                                    // also a default or personal run ends as one map entry.
                                    allRunsHashMap.put(runObj.getRunId(), runObj);
                                }
                            } else {
                                Log.d(TAG, "Error getting Runs: ", task.getException());
                            }
                            // Called even if this query failed, delivering whatever the earlier
                            // stages gathered; the map may be empty.
                            listener.onGetRunsFromDatabase(allRunsHashMap, source, callCode);
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get Run from Cloud

    public void getRun(final String runId) {
        // Fetches one run by its document id. The listener hears only on success with an existing
        // document; a missing run or a failed read is only logged or silent.
        Log.d(TAG, "getRun: ");
        try {
            // The runId is used directly as the path segment, matching the ids that saveRunToRuns
            // creates.
            DocumentReference docRef = firebaseFirestore.document("collectionRuns/" + runId);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "getRun: Success");
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            Run run = document.toObject(Run.class);
                            listener.onGetRunFromDatabase(run);
                        }
                    } else {
                        Log.d(TAG, "getRun: Failed: ");
                    }
                }
            });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get Sales from Cloud

    public void getSales(final int source, final int callCode) {
        // Reads every document in collectionSales, keeps the active ones, sorts them and delivers
        // the list with the caller's source and callCode. A failed read only logs, so no callback
        // arrives.
        Log.d(TAG, "getSales: ");
        try {
            FirebaseFirestore.getInstance()
                    .collection("collectionSales")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getSales: getting Sales successful");
                                ArrayList<Sale> salesList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Sale saleObj = document.toObject(Sale.class);
                                    // Inactive sales are dropped before sorting; if none are
                                    // active the listener gets an empty list.
                                    if (saleObj.isActive()) salesList.add(saleObj);
                                }
                                // Order is whatever Sorter.SaleSorter defines; the list is sorted
                                // in place before delivery.
                                Collections.sort(salesList, new Sorter.SaleSorter());
                                listener.onGetSalesDatabase(salesList, source, callCode);
                            } else {
                                Log.d(TAG, "Error getting Sales: ", task.getException());
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Delete Run from Cloud

    public void deleteRun(final String runId) {
        // Deletes the run document at collectionRuns/<runId>. Only the run document is removed;
        // ids in users' history, own or favourite lists are left as they are.
        Log.d(TAG, "deleteRun: ");
        try {
            // Deleting a missing document also counts as success in Firestore, so an unknown id
            // still ends in onDeleteRunFromDatabase.
            firebaseFirestore.document("collectionRuns/" + runId)
                    .delete()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "deleteRun: Success");
                                listener.onDeleteRunFromDatabase();
                            } else {
                                Log.d(TAG, "deleteRun: Failed: ");
                                listener.onDeleteFailed();
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //================================
    //=== Get Tips from Cloud

    public void getTips(final int source, final int callCode) {
        // Loads every document in collectionTips without filtering or sorting and delivers the
        // list with the caller's codes; failure is only logged.
        Log.d(TAG, "getTips: ");
        try {
            // Without orderBy, Firestore returns documents in document-id order, so that is the
            // order tips reach the listener.
            firebaseFirestore.collection("collectionTips")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getTips: getting Tips successful");
                                ArrayList<Tip> tipList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Tip tipObj = document.toObject(Tip.class);
                                    tipList.add(tipObj);
                                }
                                listener.onGetTipsFromDatabase(tipList, source, callCode);
                            } else {
                                Log.d(TAG, "Error getting Tips: ", task.getException());
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get Stretches from Cloud

    public void getStretches(final int source, final int callCode) {
        // Same pattern as tips for collectionStretches: all documents, no filter, delivered with
        // source and callCode; a failed read only logs.
        Log.d(TAG, "getStretches: ");
        try {
            firebaseFirestore.collection("collectionStretches")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getStretches: getting Stretches successful");
                                ArrayList<Stretch> stretchList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Stretch stretchObj = document.toObject(Stretch.class);
                                    stretchList.add(stretchObj);
                                }
                                listener.onGetStretchesFromDatabase(stretchList, source, callCode);
                            } else {
                                Log.d(TAG, "Error getting Stretches: ", task.getException());
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get Voices from Cloud

    public void getVoices() {
        // Reads collectionVoices and delivers only voices whose active flag is set; no codes are
        // passed, and failure is only logged.
        Log.d(TAG, "getVoices: ");
        try {
            firebaseFirestore.collection("collectionVoices")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getVoices: getting Voices successful");
                                ArrayList<Voice> voiceList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Voice voiceObj = document.toObject(Voice.class);
                                    // Each document must map to a Voice whose isActive() can be
                                    // read; inactive entries never reach the listener.
                                    if (voiceObj.isActive()) voiceList.add(voiceObj);
                                }
                                listener.onGetVoicesFromDatabase(voiceList);
                            } else {
                                Log.d(TAG, "Error getting Voices: ", task.getException());
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get News from Cloud

    public void getNewsItems() {
        // Reads collectionNews and delivers the active items in query order; a failed read gives
        // no callback.
        Log.d(TAG, "getNewsItems: ");
        try {
            firebaseFirestore.collection("collectionNews")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getNewsItems: getting News successful");
                                ArrayList<News> newsList = new ArrayList<>();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    News newsObj = document.toObject(News.class);
                                    // Same active filter as voices, so an all-inactive collection
                                    // yields an empty list.
                                    if (newsObj.isActive()) newsList.add(newsObj);
                                }
                                listener.onGetNewsFromDatabase(newsList);
                            } else {
                                Log.d(TAG, "Error getting News: ", task.getException());
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================================
    //=== Get UpgradePrompts from Cloud

    public void getUpgradePrompts() {
        // Reads the single document collectionMaster/upgradePrompts and maps it to an
        // UpgradePromptList. A failed read or a missing document gives no callback and no log
        // line.
        try {
            FirebaseFirestore.getInstance()
                    .document("collectionMaster/upgradePrompts")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                // Both a missing document and a failed task end here without
                                // notifying the listener.
                                if(document.exists()) {
                                    UpgradePromptList upgradePromptList = document.toObject(UpgradePromptList.class);
                                    listener.onGetUpgradePrompts(upgradePromptList);
                                }
                            }
                        }
                    });
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records a referral under collectionReferrals keyed by the trimmed email, unless one already
     * exists. An existing referral shows the already_referral snackbar and writes nothing; a new
     * one is created with set() and reported through onReferralAdded. A null email throws at
     * trim() and is caught below without feedback.
     */
    public void addReferral(final User user, String referralEmail) {
        Log.d(TAG, "addReferral: ");
        try {
            final DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionReferrals/" + referralEmail.trim());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        // Built before the existence check but written only on the new-referral
                        // path; it starts with the current time, the user's id, a zero
                        // subscription date, empty sku and token, and issued set to false.
                        Referral newReferral = new Referral(System.currentTimeMillis(), user.getUserId(),
                                referralEmail, 0L, "", "", false);

                        if (document.exists()) {
                            // Existence, not ownership, decides: an email already referred by any
                            // user blocks a second referral.
                            Utils.snackbarLong(activity, activity.getString(R.string.already_referral));
                        } else {
                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("referralDate", newReferral.getReferralDate());
                            itemMap.put("userId", newReferral.getUserId());
                            itemMap.put("referralEmail", newReferral.getReferralEmail());
                            itemMap.put("subscriptionDate", newReferral.getSubscriptionDate());
                            itemMap.put("subscriptionSku", newReferral.getSubscriptionSku());
                            itemMap.put("purchaseToken", newReferral.getPurchaseToken());
                            // The seven fields are copied into a map so the stored keys are
                            // exactly these names.
                            itemMap.put("issued", newReferral.isIssued());

                            // set() is used because this path runs only when no document exists
                            // for the id.
                            docRef.set(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "onComplete: Referral Added Saved Successful");
                                        if (listener != null) listener.onReferralAdded();
                                    } else {
                                        Log.d(TAG, "onComplete:  Referral Add Failed: " + task.getException());
                                        // A failed write only shows a snackbar; the listener is
                                        // not told.
                                        Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            Log.d(TAG, "onComplete: There was a problem: " + task.getException());
                            Utils.snackbar(activity, activity.getResources().getString(R.string.problem_connecting_google));
                        } catch (RuntimeExecutionException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeExecutionException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the history entries still held on the user object into the collectionRunHistory
     * subcollection in one batch, then removes the runHistoryList field from the profile and
     * clears the runHistoryUpdate flag. The three steps run in order, each only after the previous
     * one succeeds. Needs a signed-in user, since the email is read before any write.
     */
    public void transitionRunHistory(final User user) {
        Log.d(TAG, "transitionRunHistory: ");
        int totalRuns = user.getRunHistoryList().size();

        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        // Each entry goes to a document named by its date, so two entries with the same date map
        // to one document and the later set in the loop wins.
        for(RunHistory runHistory: user.getRunHistoryList()) {
            DocumentReference docRef = FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail()
                            + "/collectionRunHistory/"+runHistory.getDate());
            // The RunHistory object is written directly here, so its stored fields follow the
            // model class rather than the explicit map used by saveHistoryToDatabase.
            batch.set(docRef, runHistory);
        }

        // The batch commits atomically: either every entry is written or none is, so a failure
        // leaves the subcollection untouched and the profile field in place.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "onComplete: RunHistory Save Successful finalI:");
                    Log.d(TAG, "** Finished adding ALL runHistory Data **");

                    final DocumentReference docRef = FirebaseFirestore.getInstance()
                            .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());

                    // The profile is read again only to confirm it exists before the field
                    // removal.
                    docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Map<String, Object> itemMap = new HashMap<>();
                                    // FieldValue.delete() as an update value removes the
                                    // runHistoryList field entirely, so later getUserData calls
                                    // see no embedded list and stop setting the flag.
                                    itemMap.put("runHistoryList", FieldValue.delete());

                                    docRef.update(itemMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "onComplete: runHistory Field removal successful!");
                                                // The flag is cleared only after both the batch and
                                                // the field removal succeeded; a failure at any step
                                                // leaves it true.
                                                prefEditor.putBoolean("runHistoryUpdate", false).commit();
                                            } else {
                                                Log.d(TAG, "onComplete: runHistory Field removal error!");
                                            }
                                        }
                                    });
                                }
                            } else {
                                try {
                                    // Log only on read failure; the copied entries stay in the
                                    // subcollection and the embedded list also remains.
                                    Log.d(TAG, "onComplete: There was a problem: " + task.getException());

                                } catch (RuntimeExecutionException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // A failed batch is only logged; no entries were written and the flag stays as
                    // it was.
                    Log.d(TAG, "onComplete:  RunHistory Save Failed: " + task.getException());
                }
            }
        });
    }
}
