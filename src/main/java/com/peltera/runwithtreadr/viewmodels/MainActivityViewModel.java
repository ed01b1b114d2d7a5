/*
 * Activity-scoped state that survives configuration changes: Firebase handles, the current User,
 * sale and notification, lists of news, voices, runs, tips and stretches, a String-keyed map of
 * runs, the fragment instances and two ad objects. The constructor sets only the Firestore and
 * Auth fields. Every other field stays null, or false, until assigned from outside.
 */
package com.peltera.runwithtreadr.viewmodels;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Notification;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.fragments.HistoryFragment;
import com.peltera.runwithtreadr.fragments.MainFragment;
import com.peltera.runwithtreadr.fragments.NewsFragment;
import com.peltera.runwithtreadr.fragments.ProfileFragment;
import com.peltera.runwithtreadr.fragments.SharedRunsFragment;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivityViewModel extends ViewModel {
    private final String TAG = "MainActivityViewModel";

    /**
     * Not set in the constructor, unlike the two Firebase fields below, so it stays null until
     * assigned.
     */
    public TreadrDatabase treadrDatabase;
    public FirebaseFirestore firebaseFirestore;
    public FirebaseAuth firebaseAuth;

    public User user;
    public Sale activeSale;
    public Notification notification;

    public boolean initialized = false;
    public ArrayList<News> newsArrayList;
    public ArrayList<Voice> voiceArrayList;
    public ArrayList<Run> myRunsArrayList;
    public ArrayList<Run> runHistoryArrayList;
    public ArrayList<Run> sharedRunsArrayList;
    /**
     * Its element type is Object rather than Run, so entries of other classes can share this list.
     */
    public ArrayList<Object> favRunsArrayList;
    public ArrayList<Run> defaultRunsArrayList;
    public ArrayList<Tip> tipsArrayList;
    public ArrayList<Stretch> stretchesArrayList;


    /**
     * Keyed by String. A put with a key already present replaces the earlier Run.
     */
    public HashMap<String,Run> allRunsHashMap;

    public FragmentManager fragmentManager;
    public MainFragment mainFragment;
    public SharedRunsFragment sharedRunsFragment;
    public HistoryFragment historyFragment;
    public NewsFragment newsFragment;
    public ProfileFragment profileFragment;


    public InterstitialAd interstitialAd;

    public RewardedVideoAd rewardedVideoAd;

    /**
     * getInstance returns the shared instance for the default Firebase app, so the default app
     * must already be initialized or construction throws IllegalStateException.
     */
    public MainActivityViewModel(){
        firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
    }



}
