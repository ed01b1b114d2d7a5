/*
 * Builds and runs a settings screen. It first loads the signed-in user from Firestore. It then
 * sets up collapsible sections, unit toggles, pace fields for each stride, trainer voice choice
 * and sample playback, card lists for two pages, pop-up, notification and Wear OS switches, and
 * in-app voice purchases. Most controls write straight to the shared preferences file. Pace edits
 * collect in the view model's newPace until the save button hands them to the user and stores them
 * through TreadrDatabase. A preference listener keeps the voice radios, voice rows and Wear
 * sign-in label in step with stored keys, and the back path returns whether card lists changed.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.peltera.runwithtreadr.adapters.AllCardTypeAdapter;
import com.peltera.runwithtreadr.adapters.MainPageCardTypeAdapter;
import com.peltera.runwithtreadr.adapters.ProfileCardTypeAdapter;
import com.peltera.runwithtreadr.adapters.VoicesAdapter;
import com.peltera.runwithtreadr.animations.AnimateViewBounce;
import com.peltera.runwithtreadr.data.AllCardType;
import com.peltera.runwithtreadr.data.MainPageCardType;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Pace;
import com.peltera.runwithtreadr.data.ProfileCardType;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.TrainerVoice;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.utils.VoiceDownloader;
import com.peltera.runwithtreadr.viewholders.AllCardTypeViewHolder;
import com.peltera.runwithtreadr.viewholders.MainPageCardTypeViewHolder;
import com.peltera.runwithtreadr.viewholders.ProfileCardTypeViewHolder;
import com.peltera.runwithtreadr.viewmodels.SettingsViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements drag requests for three card lists, the billing purchase listener, the voice purchase
 * callback from VoicesAdapter and the TreadrDatabase listener. Of the database callbacks, only the
 * two history-save results do anything here.
 */
public class SettingsActivity extends AppCompatActivity
        implements ProfileCardTypeViewHolder.ProfileCardTypeCallback.StartDragListener,
        MainPageCardTypeViewHolder.MainPageCardTypeCallback.StartDragListener,
        AllCardTypeViewHolder.AllCardTypeCallback.StartDragListener,
        PurchasesUpdatedListener,
        VoicesAdapter.OnPurchaseVoiceListener,
        TreadrDatabase.OnTreadrDatabaseListener {

    private final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Holds state that outlives a configuration change: the user, the editable newPace, the card
     * lists, the voice list, and the initialized and reloadCards flags.
     */
    private SettingsViewModel viewModel;
    private MainPageCardTypeAdapter mainPageCardTypeAdapter;
    private ProfileCardTypeAdapter profileCardTypeAdapter;
    private AllCardTypeAdapter allCardTypeAdapter;
    private ItemTouchHelper mainPageItemTouchHelper;
    private ItemTouchHelper profileItemTouchHelper;
    private ItemTouchHelper allItemTouchHelper;
    /**
     * Player for default-voice samples. Each playSample call replaces it, and its completion
     * listener releases it.
     */
    private MediaPlayer mediaPlayer;
    private TrainerVoice trainerVoice;
    /**
     * These are static, so one preferences handle and one editor are shared by every instance of
     * the activity, and onCreate reassigns both. Every write below goes through commit, which
     * writes synchronously before returning.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private VoicesAdapter voicesAdapter;
    private Toolbar toolbar;
    /**
     * This is false while setStrideValues or setStrideValuesNewPace fill the pace fields from
     * code, so the text watchers skip writing those values back into newPace. It is true
     * otherwise, so typing updates newPace.
     */
    private boolean isUserEntered = true;
    /**
     * Each collapsible section keeps three values. The first is its content height, measured once
     * after the first layout. The second is whether it is expanded, loaded from and saved to a
     * preference named after the section. The third is the arrow's current angle, 0 or 180, as
     * returned by rotate.
     */
    private int unitsHeight;
    private boolean isUnitsExpanded;
    private int unitsRotation = 0;
    private int strideHeight;
    private boolean isStrideExpanded;
    private int strideRotation = 0;
    private int trainerVoiceHeight;
    private boolean isTrainerVoiceExpanded;
    private int trainerVoiceRotation = 0;
    private int popUpsHeight;
    private boolean isPopUpsExpanded;
    private int popUpsRotation = 0;
    private int mainPageHeight;
    private boolean isMainPageExpanded;
    private int mainPageRotation = 0;
    private int profilePageHeight;
    private boolean isProfilePageExpanded;
    private int profilePageRotation = 0;
    private int notificationsHeight;
    private boolean isNotificationsExpanded;
    private int notificationsRotation = 0;
    private int wearablesHeight;
    private boolean isWearablesExpanded;
    private int wearablesRotation = 0;
    private int importHeight;
    private boolean isImportExpanded;
    private int importRotation = 0;
    private RadioButton defaultFemaleRadio;
    private RadioButton defaultMaleRadio;
    private Button saveStrideButton;
    private Button signInButton;
    private Button resetStrideButton;
    private ConstraintLayout loadingConstraintLayouts;
    private AppCompatImageView loadingImageView;
    private AnimatedVectorDrawableCompat loadingAnimation;
    private TextInputLayout warmUpTextLayout;
    private TextInputLayout niceAndSteadyTextLayout;
    private TextInputLayout pickItUpTextLayout;
    private TextInputLayout toTheMaxTextLayout;
    private TextInputLayout walkItOutTextLayout;
    private TextInputLayout coolDownTextLayout;
    /**
     * The six unit labels beside the pace fields. setStrideUnits rewrites all of them whenever the
     * distance unit changes.
     */
    private ArrayList<TextView> unitsArrayList;
    /**
     * The pace text watchers and the distance listener read this group to know which stride's pace
     * slots are being shown and edited.
     */
    private MaterialButtonToggleGroup strideRadioGroup;
    /**
     * Created in getVoiceSkus. If it is not ready, startServiceConnectionIfNeeded reconnects it
     * before each product query or purchase.
     */
    private BillingClient billingClient;


    // OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are opened before super.onCreate because the stored theme must be known
        // before the layout is inflated.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // preferenceListener is an instance field initialised when the object is built, so it is
        // already non-null here. onResume registers it again, and onPause and onDestroy remove it.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up. The default comes from Constants when nothing is stored.
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // ViewModelProviders hands back the same SettingsViewModel after a configuration change.
        // That is how the initialized flag and the loaded user survive recreation.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);

        // get the Toolbar and set the Header/Title
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        // Enable the Up button
        try {
            // A NullPointerException while setting up the navigation icon and its listener is
            // caught here, so onCreate still goes on to load the user.
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
            toolbar.setNavigationContentDescription(getString(R.string.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routing the toolbar arrow through onBackPressed makes it set the same
                    // activity result as the system back key.
                    onBackPressed();
                }
            });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // getUser is asynchronous. Everything set up in setup stays null until its Firestore
        // completion callback fires, including the adapters, text layouts and sign-in button.
        getUser();
        if (getIntent() != null) {
            // The voice list is read from the launching intent only on a first start. After
            // recreation the view model already holds it, together with any purchase flags and
            // SkuDetails set since.
            if (!viewModel.initialized) {
                viewModel.voiceArrayList = (ArrayList<Voice>) getIntent().getSerializableExtra("argVoicesArrayList");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation also goes through onBackPressed, so returnOkResult runs before the
        // activity finishes.
        onBackPressed();
        return true;
    }

    /**
     * Reads the user document whose path is built from the signed-in account's email and keeps the
     * user in the view model. It then makes a working copy of the pace, builds the trainer voice,
     * and runs setup and the billing connection. With no signed-in user, getCurrentUser returns
     * null and the NullPointerException is caught, so none of the later setup runs.
     */
    private void getUser() {
        try {
            FirebaseFirestore.getInstance().document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // A failed read or a missing document leaves viewModel.user as it was,
                            // which is null on a first start. Setup still runs in that case.
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getUserInfo: Success");
                                DocumentSnapshot snapshot = task.getResult();
                                if (snapshot.exists()) {
                                    // toObject maps the document's fields onto a User, so the
                                    // stored pace, purchases and other data arrive in one object.
                                    viewModel.user = snapshot.toObject(User.class);
                                }
                            } else {
                                Log.d(TAG, "getUserInfo: Failed: ");
                            }

                            if (viewModel.user != null) {
                                // newPace starts as a copy made by Pace.copyPace from the stored
                                // pace. The pace fields edit this copy, and only the save button
                                // hands it to the user.
                                viewModel.newPace = Pace.copyPace(viewModel.user.getPace());
                            }

                            // Setup TrainerVoice
                            trainerVoice = new TrainerVoice(SettingsActivity.this, null, viewModel.user, false);

                            // setup needs viewModel.user and trainerVoice in place. getVoiceSkus
                            // then fills SkuDetails into the same voice list the adapter built in
                            // setup shows. initialized is set last, so a later recreation skips
                            // re-reading the intent extra.
                            setup();
                            getVoiceSkus();
                            viewModel.initialized = true;
                        }
                    });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ################################################ App Set Up and Animations ##
    private void setupAnimatedLayouts() {
        // Each of the nine sections follows one pattern. It reads its expanded flag (default
        // true), measures the content's full height after the first layout, then hides the content
        // if it was saved as collapsed. On tap, it expands or collapses with a bounce animation,
        // rotates the arrow and saves the new flag.
        try {
            // #### Units
            isUnitsExpanded = sharedPrefs.getBoolean("isUnitsExpanded", true);
            final ConstraintLayout unitsConstraintLayout = (ConstraintLayout) findViewById(R.id.unitsAnimate_constraintLayout);
            ViewTreeObserver unitsViewTreeObserver = unitsConstraintLayout.getViewTreeObserver();
            // The height must be read after layout while the content is still visible. Hiding it
            // first would leave no measured height for the later expand animation. The listener
            // removes itself on its first call, so the measure-then-hide step runs once.
            unitsViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    unitsConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    unitsHeight = unitsConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(unitsConstraintLayout, isUnitsExpanded);
                }
            });
            final ImageButton unitsAnimateButton = (ImageButton) findViewById(R.id.unitsAnimate_button);
            // The arrow image comes from the saved state: up when expanded, down when collapsed.
            // The angle counter starts at 0, so the first tap turns that image 180 degrees
            // whichever one it shows.
            setExpandedArrow(unitsAnimateButton, isUnitsExpanded);
            Utils.expandTouchArea(unitsAnimateButton, 50);
            unitsAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // rotate takes the current angle and returns the new one: 0 becomes 180 and
                    // 180 becomes 0. The arrow therefore flips on every tap, in step with the
                    // expand or collapse below.
                    unitsRotation = rotate(unitsAnimateButton, isUnitsExpanded, unitsRotation);
                    if (!isUnitsExpanded) {
                        // Expansion animates back to the height measured on the first layout. If
                        // the content's size changed after that, the stored height is still the
                        // target.
                        AnimateViewBounce.expand(unitsConstraintLayout, unitsHeight);
                        isUnitsExpanded = true;
                        // commit writes synchronously, so the flag is on disk before any later
                        // setupAnimatedLayouts reads it, for example on the next visit to this
                        // screen.
                        prefEditor.putBoolean("isUnitsExpanded", isUnitsExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(unitsConstraintLayout, unitsHeight);
                        isUnitsExpanded = false;
                        prefEditor.putBoolean("isUnitsExpanded", isUnitsExpanded).commit();
                    }
                }
            });

            // #### Stride
            isStrideExpanded = sharedPrefs.getBoolean("isStrideExpanded", true);
            // The stride section uses its own key isStrideExpanded with the same default of true,
            // so a fresh install shows every section open.
            final ConstraintLayout strideConstraintLayout = (ConstraintLayout) findViewById(R.id.strideAnimate_constraintLayout);
            ViewTreeObserver strideViewTreeObserver = strideConstraintLayout.getViewTreeObserver();
            strideViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    strideConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    strideHeight = strideConstraintLayout.getMeasuredHeight();
                    // The section's own flag decides whether it is hidden. Each section's height,
                    // flag and angle are separate fields, so toggling one never touches another.
                    setExpandedLayout(strideConstraintLayout, isStrideExpanded);
                }
            });
            final ImageButton strideAnimateButton = (ImageButton) findViewById(R.id.strideAnimate_button);
            setExpandedArrow(strideAnimateButton, isStrideExpanded);
            Utils.expandTouchArea(strideAnimateButton, 50);
            strideAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strideRotation = rotate(strideAnimateButton, isStrideExpanded, strideRotation);
                    if (!isStrideExpanded) {
                        AnimateViewBounce.expand(strideConstraintLayout, strideHeight);
                        isStrideExpanded = true;
                        prefEditor.putBoolean("isStrideExpanded", isStrideExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(strideConstraintLayout, strideHeight);
                        isStrideExpanded = false;
                        prefEditor.putBoolean("isStrideExpanded", isStrideExpanded).commit();
                    }
                }
            });

            // #### Trainer Voice
            isTrainerVoiceExpanded = sharedPrefs.getBoolean("isTrainerVoiceExpanded", true);
            // The trainer voice section follows the same pattern under isTrainerVoiceExpanded. Its
            // measured height includes the additional voices list as laid out at that moment.
            final ConstraintLayout trainerVoiceConstraintLayout = (ConstraintLayout) findViewById(R.id.trainerVoiceAnimate_constraintLayout);
            ViewTreeObserver trainerVoiceViewTreeObserver = trainerVoiceConstraintLayout.getViewTreeObserver();
            trainerVoiceViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    trainerVoiceConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    trainerVoiceHeight = trainerVoiceConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(trainerVoiceConstraintLayout, isTrainerVoiceExpanded);
                }
            });
            final ImageButton trainerVoiceAnimateButton = (ImageButton) findViewById(R.id.trainerVoiceAnimate_button);
            setExpandedArrow(trainerVoiceAnimateButton, isTrainerVoiceExpanded);
            Utils.expandTouchArea(trainerVoiceAnimateButton, 50);
            trainerVoiceAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trainerVoiceRotation = rotate(trainerVoiceAnimateButton, isTrainerVoiceExpanded, trainerVoiceRotation);
                    if (!isTrainerVoiceExpanded) {
                        AnimateViewBounce.expand(trainerVoiceConstraintLayout, trainerVoiceHeight);
                        isTrainerVoiceExpanded = true;
                        prefEditor.putBoolean("isTrainerVoiceExpanded", isTrainerVoiceExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(trainerVoiceConstraintLayout, trainerVoiceHeight);
                        isTrainerVoiceExpanded = false;
                        prefEditor.putBoolean("isTrainerVoiceExpanded", isTrainerVoiceExpanded).commit();
                    }
                }
            });

            // #### Pop Ups
            isPopUpsExpanded = sharedPrefs.getBoolean("isPopUpsExpanded", true);
            // The pop-ups section uses the key isPopUpsExpanded.
            final ConstraintLayout popUpsConstraintLayout = (ConstraintLayout) findViewById(R.id.popUpsAnimate_constraintLayout);

            ViewTreeObserver popUpsViewTreeObserver = popUpsConstraintLayout.getViewTreeObserver();
            popUpsViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    popUpsConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    popUpsHeight = popUpsConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(popUpsConstraintLayout, isPopUpsExpanded);
                }
            });
            final ImageButton popUpsAnimateButton = (ImageButton) findViewById(R.id.popUpsAnimate_button);
            setExpandedArrow(popUpsAnimateButton, isPopUpsExpanded);
            Utils.expandTouchArea(popUpsAnimateButton, 50);
            popUpsAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popUpsRotation = rotate(popUpsAnimateButton, isPopUpsExpanded, popUpsRotation);
                    if (!isPopUpsExpanded) {
                        AnimateViewBounce.expand(popUpsConstraintLayout, popUpsHeight);
                        isPopUpsExpanded = true;
                        prefEditor.putBoolean("isPopUpsExpanded", isPopUpsExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(popUpsConstraintLayout, popUpsHeight);
                        isPopUpsExpanded = false;
                        prefEditor.putBoolean("isPopUpsExpanded", isPopUpsExpanded).commit();
                    }
                }
            });

            // ##### Main Page
            isMainPageExpanded = sharedPrefs.getBoolean("isMainPageExpanded", true);
            // The main page card section uses isMainPageExpanded. Adding or removing cards later
            // changes its content, but expansion still animates to the height measured at the
            // first layout.
            final ConstraintLayout mainPageConstraintLayout = (ConstraintLayout) findViewById(R.id.mainPageAnimate_constraintLayout);
            ViewTreeObserver mainPageViewTreeObserver = mainPageConstraintLayout.getViewTreeObserver();
            mainPageViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mainPageConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mainPageHeight = mainPageConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(mainPageConstraintLayout, isMainPageExpanded);
                }
            });
            final ImageButton mainPageAnimateButton = (ImageButton) findViewById(R.id.mainPageAnimate_button);
            setExpandedArrow(mainPageAnimateButton, isMainPageExpanded);
            Utils.expandTouchArea(mainPageAnimateButton, 50);
            mainPageAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainPageRotation = rotate(mainPageAnimateButton, isMainPageExpanded, mainPageRotation);
                    if (!isMainPageExpanded) {
                        AnimateViewBounce.expand(mainPageConstraintLayout, mainPageHeight);
                        isMainPageExpanded = true;
                        prefEditor.putBoolean("isMainPageExpanded", isMainPageExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(mainPageConstraintLayout, mainPageHeight);
                        isMainPageExpanded = false;
                        prefEditor.putBoolean("isMainPageExpanded", isMainPageExpanded).commit();
                    }
                }
            });

            // ##### Profile Page
            isProfilePageExpanded = sharedPrefs.getBoolean("isProfilePageExpanded", true);
            // The profile page card section uses isProfilePageExpanded, with the same caveat about
            // a stored height after cards are added or removed.
            final ConstraintLayout profilePageConstraintLayout = (ConstraintLayout) findViewById(R.id.profileAnimate_constraintLayout);
            ViewTreeObserver profilePageViewTreeObserver = profilePageConstraintLayout.getViewTreeObserver();
            profilePageViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    profilePageConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    profilePageHeight = profilePageConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(profilePageConstraintLayout, isProfilePageExpanded);
                }
            });
            final ImageButton profilePageAnimateButton = (ImageButton) findViewById(R.id.profileAnimate_button);
            setExpandedArrow(profilePageAnimateButton, isProfilePageExpanded);
            Utils.expandTouchArea(profilePageAnimateButton, 50);
            profilePageAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profilePageRotation = rotate(profilePageAnimateButton, isProfilePageExpanded, profilePageRotation);
                    if (!isProfilePageExpanded) {
                        AnimateViewBounce.expand(profilePageConstraintLayout, profilePageHeight);
                        isProfilePageExpanded = true;
                        prefEditor.putBoolean("isProfilePageExpanded", isProfilePageExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(profilePageConstraintLayout, profilePageHeight);
                        isProfilePageExpanded = false;
                        prefEditor.putBoolean("isProfilePageExpanded", isProfilePageExpanded).commit();
                    }
                }
            });

            // ##### Notifications
            isNotificationsExpanded = sharedPrefs.getBoolean("isNotificationsExpanded", true);
            // The notifications section uses isNotificationsExpanded.
            final ConstraintLayout notificationsConstraintLayout = (ConstraintLayout) findViewById(R.id.notificationsAnimate_constraintLayout);
            ViewTreeObserver notificationsViewTreeObserver = notificationsConstraintLayout.getViewTreeObserver();
            notificationsViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    notificationsConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notificationsHeight = notificationsConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(notificationsConstraintLayout, isNotificationsExpanded);
                }
            });
            final ImageButton notificationsAnimateButton = (ImageButton) findViewById(R.id.notificationsAnimate_button);
            setExpandedArrow(notificationsAnimateButton, isNotificationsExpanded);
            Utils.expandTouchArea(notificationsAnimateButton, 50);
            notificationsAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationsRotation = rotate(notificationsAnimateButton, isNotificationsExpanded, notificationsRotation);
                    if (!isNotificationsExpanded) {
                        AnimateViewBounce.expand(notificationsConstraintLayout, notificationsHeight);
                        isNotificationsExpanded = true;
                        prefEditor.putBoolean("isNotificationsExpanded", isNotificationsExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(notificationsConstraintLayout, notificationsHeight);
                        isNotificationsExpanded = false;
                        prefEditor.putBoolean("isNotificationsExpanded", isNotificationsExpanded).commit();
                    }
                }
            });

            // ##### Wearables
            isWearablesExpanded = sharedPrefs.getBoolean("isWearablesExpanded", true);
            // The wearables section uses isWearablesExpanded. Its content height depends on
            // whether the sign-in button was visible at the first layout.
            final ConstraintLayout wearablesConstraintLayout = (ConstraintLayout) findViewById(R.id.wearablesAnimate_constraintLayout);
            ViewTreeObserver wearablesViewTreeObserver = wearablesConstraintLayout.getViewTreeObserver();
            wearablesViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    wearablesConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    wearablesHeight = wearablesConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(wearablesConstraintLayout, isWearablesExpanded);
                }
            });
            final ImageButton wearablesAnimateButton = (ImageButton) findViewById(R.id.wearablesAnimate_button);
            setExpandedArrow(wearablesAnimateButton, isWearablesExpanded);
            Utils.expandTouchArea(wearablesAnimateButton, 50);
            wearablesAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wearablesRotation = rotate(wearablesAnimateButton, isWearablesExpanded, wearablesRotation);
                    if (!isWearablesExpanded) {
                        AnimateViewBounce.expand(wearablesConstraintLayout, wearablesHeight);
                        isWearablesExpanded = true;
                        prefEditor.putBoolean("isWearablesExpanded", isWearablesExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(wearablesConstraintLayout, wearablesHeight);
                        isWearablesExpanded = false;
                        prefEditor.putBoolean("isWearablesExpanded", isWearablesExpanded).commit();
                    }
                }
            });

            // ##### Import
            isImportExpanded = sharedPrefs.getBoolean("isImportExpanded", true);
            // The import section uses isImportExpanded and is the last one set up.
            final ConstraintLayout importConstraintLayout = (ConstraintLayout) findViewById(R.id.importAnimate_constraintLayout);
            ViewTreeObserver importViewTreeObserver = importConstraintLayout.getViewTreeObserver();
            importViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    importConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    importHeight = importConstraintLayout.getMeasuredHeight();
                    setExpandedLayout(importConstraintLayout, isImportExpanded);
                }
            });
            final ImageButton importAnimateButton = (ImageButton) findViewById(R.id.importAnimate_button);
            setExpandedArrow(importAnimateButton, isImportExpanded);
            Utils.expandTouchArea(importAnimateButton, 50);
            importAnimateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    importRotation = rotate(importAnimateButton, isImportExpanded, importRotation);
                    if (!isImportExpanded) {
                        AnimateViewBounce.expand(importConstraintLayout, importHeight);
                        isImportExpanded = true;
                        prefEditor.putBoolean("isImportExpanded", isImportExpanded).commit();
                    } else {
                        AnimateViewBounce.collapse(importConstraintLayout, importHeight);
                        isImportExpanded = false;
                        prefEditor.putBoolean("isImportExpanded", isImportExpanded).commit();
                    }
                }
            });

        } catch (NullPointerException npe) {
            // An exception while finding any section's views stops the later sections from being
            // set up. It is only printed, and setup then carries on with its own steps.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only hides. An expanded section is left as laid out, so a call with true changes
     * nothing.
     */
    private void setExpandedLayout(View v, boolean isExpanded) {
        if (!isExpanded) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Besides choosing the image, this turns on haptic feedback and installs a HapticListner as
     * the arrow's touch listener, alongside the click listener set afterwards.
     */
    private void setExpandedArrow(ImageButton imageButton, boolean isExpanded) {
        imageButton.setHapticFeedbackEnabled(true);
        imageButton.setOnTouchListener(new HapticListner());
        if (isExpanded) {
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
        } else {
            imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
        }
    }

    /**
     * Switches an angle between 0 and 180 around the view's centre over 300 ms with a linear rate.
     * A rotation of 0 animates from 0 to 180 and returns 180. Any other value animates from that
     * value back to 0 and returns 0. setFillAfter keeps the final angle on screen after the
     * animation ends.
     */
    private int rotate(View view, boolean isExpanded, int rotation) {
        int newRotation;
        if(rotation == 0) {
            RotateAnimation rotate = new RotateAnimation(rotation, (rotation + 180), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(300);
            rotate.setFillEnabled(true);
            rotate.setFillAfter(true);
            view.startAnimation(rotate);
            newRotation = 180;
        } else {
            RotateAnimation rotate = new RotateAnimation(rotation, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(300);
            rotate.setFillEnabled(true);
            rotate.setFillAfter(true);
            view.startAnimation(rotate);
            newRotation = 0;
        }
        return newRotation;
    }

    // ################################### Set up ##
    private void setup() {
        // Try catch for NullPointerException for nullable getViews
        try {
            // ##### Set up Animated Layouts
            setupAnimatedLayouts();

            // ## General
            loadingConstraintLayouts = (ConstraintLayout) findViewById(R.id.loading_constraintLayout);
            // The full-screen loading overlay starts hidden. Its touch listener returns true, so
            // while it is shown, taps do not reach the settings underneath.
            loadingConstraintLayouts.setVisibility(View.GONE);
            loadingConstraintLayouts.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // Loading animation, restarted each time it ends
            loadingImageView = (AppCompatImageView) findViewById(R.id.loading_imageView);
            loadingImageView.setVisibility(View.GONE);
            // AnimatedVectorDrawableCompat.create returns null when the drawable cannot be built,
            // so the loop below is set up only when it succeeds.
            loadingAnimation = AnimatedVectorDrawableCompat.create(SettingsActivity.this, R.drawable.ic_loading_anim);
            loadingImageView.setImageDrawable(loadingAnimation);

            // The restart is posted to the main looper rather than called inside onAnimationEnd,
            // so start runs after the end callback has returned and the drawable has finished its
            // own bookkeeping.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            if (loadingAnimation != null) {
                Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingAnimation.start();
                            }
                        });
                    }
                };

                loadingAnimation.registerAnimationCallback(animationCallback);
                // The animation starts now even though its image view is hidden, so it is already
                // moving whenever the overlay is shown.
                loadingAnimation.start();
            }

            // ## Main Page Card Type Section
            // Load the MainPage CardTypes
            loadMainPageCardTypes();

            // Set up the RecyclerView
            mainPageCardTypeAdapter = new MainPageCardTypeAdapter(getApplicationContext(), this, viewModel.mainPageCardTypeArray, this);

            // Rows can be reordered by dragging. The callback wraps the adapter, and
            // mainPageRequestDrag calls startDrag on the helper stored in the field, so the helper
            // must be attached before any drag is requested.
            RecyclerView mainPageRecyclerView = (RecyclerView) findViewById(R.id.mainPageType_recyclerView);
            mainPageItemTouchHelper = new ItemTouchHelper(new MainPageCardTypeViewHolder.MainPageCardTypeCallback(mainPageCardTypeAdapter));
            MainPageCardTypeViewHolder.MainPageCardTypeCallback mainPageCardTypeCallback = new MainPageCardTypeViewHolder.MainPageCardTypeCallback(mainPageCardTypeAdapter);
            mainPageItemTouchHelper = new ItemTouchHelper(mainPageCardTypeCallback);
            mainPageItemTouchHelper.attachToRecyclerView(mainPageRecyclerView);
            mainPageRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mainPageRecyclerView.setAdapter(mainPageCardTypeAdapter);

            final Button button = (Button) findViewById(R.id.mainPageAdd_button);
            Utils.setHaptic(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the picker of main-page cards not yet on the page. Entries switched on
                    // there are appended by addCardToPage and then saved.
                    displayCardsDialog(Constants.PAGE_MAIN_FRAGMENT);
                }
            });


            // ## Profile Card Type Section
            // Set up button
            final Button addButton = (Button) findViewById(R.id.profileAdd_button);
            Utils.setHaptic(addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCardsDialog(Constants.PAGE_PROFILE_FRAGMENT);
                }
            });
            // Load the Profile CardTypes
            loadProfileCardTypes();

            // Set up the RecyclerView
            profileCardTypeAdapter = new ProfileCardTypeAdapter(getApplicationContext(), this, viewModel.profileCardTypeArray, this);

            // The profile list is wired the same way as the main page list. profileRequestDrag
            // starts drags on the helper stored in the field.
            RecyclerView profileRecyclerView = (RecyclerView) findViewById(R.id.profileType_recyclerView);
            profileItemTouchHelper = new ItemTouchHelper(new ProfileCardTypeViewHolder.ProfileCardTypeCallback(profileCardTypeAdapter));
            ProfileCardTypeViewHolder.ProfileCardTypeCallback profileCardTypeCallback = new ProfileCardTypeViewHolder.ProfileCardTypeCallback(profileCardTypeAdapter);
            profileItemTouchHelper = new ItemTouchHelper(profileCardTypeCallback);
            profileItemTouchHelper.attachToRecyclerView(profileRecyclerView);
            profileRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            profileRecyclerView.setAdapter(profileCardTypeAdapter);

            // ## Units Section
            // Setup radio button
            final MaterialButtonToggleGroup heightRadioGroup = (MaterialButtonToggleGroup) findViewById(R.id.height_ButtonToggleGroup);
            // Each unit toggle group is expected to hold its two buttons at child indexes 0 and 1.
            // Haptics are set on both, and each button's click selects it through the group.
            Utils.setHaptic(heightRadioGroup.getChildAt(0));
            Utils.setHaptic(heightRadioGroup.getChildAt(1));
            // Set haptic when buttons clicked
            heightRadioGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-checking the tapped button by its id makes the group end with that button
                    // selected after the click. The group's checked listener then stores the
                    // choice.
                    heightRadioGroup.check(view.getId());
                }
            });
            heightRadioGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    heightRadioGroup.check(view.getId());
                }
            });
            // Load previously checked button
            heightRadioGroup.check(sharedPrefs.getBoolean("heightPref", true) ? R.id.ft_button : R.id.cm_button);
            // Set up listener
            heightRadioGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                    // The switch reads the group's current selection rather than checkedId, so the
                    // same value is written whichever button's check or uncheck fired the
                    // callback. If nothing is checked, no case matches and nothing is written.
                    switch (heightRadioGroup.getCheckedButtonId()) {
                        case R.id.ft_button:
                            prefEditor.putBoolean("heightPref", true).commit();
                            break;
                        case R.id.cm_button:
                            prefEditor.putBoolean("heightPref", false).commit();
                            break;
                    }
                }
            });

            // Setup radio button
            final MaterialButtonToggleGroup weightRadioGroup = (MaterialButtonToggleGroup) findViewById(R.id.weight_ButtonToggleGroup);
            Utils.setHaptic(weightRadioGroup.getChildAt(0));
            Utils.setHaptic(weightRadioGroup.getChildAt(1));
            // Set haptic when buttons clicked
            weightRadioGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weightRadioGroup.check(view.getId());
                }
            });
            weightRadioGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weightRadioGroup.check(view.getId());
                }
            });
            // Load previously checked button
            weightRadioGroup.check(sharedPrefs.getBoolean("weightPref", true) ? R.id.lb_button : R.id.kg_button);
            // Set up listener
            weightRadioGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                    switch (weightRadioGroup.getCheckedButtonId()) {
                        case R.id.lb_button:
                            prefEditor.putBoolean("weightPref", true).commit();
                            break;
                        case R.id.kg_button:
                            prefEditor.putBoolean("weightPref", false).commit();
                            break;
                    }
                }
            });

            // Setup radio button
            final MaterialButtonToggleGroup distanceRadioGroup = (MaterialButtonToggleGroup) findViewById(R.id.distance_ButtonToggleGroup);
            Utils.setHaptic(distanceRadioGroup.getChildAt(0));
            Utils.setHaptic(distanceRadioGroup.getChildAt(1));
            // Set haptic when buttons clicked
            distanceRadioGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    distanceRadioGroup.check(view.getId());
                }
            });
            distanceRadioGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    distanceRadioGroup.check(view.getId());
                }
            });
            // Load previously checked button
            distanceRadioGroup.check(sharedPrefs.getBoolean("distancePref", true) ? R.id.mi_button : R.id.km_button);
            // Set up listener
            distanceRadioGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                    switch (distanceRadioGroup.getCheckedButtonId()) {
                        case R.id.mi_button:
                            prefEditor.putBoolean("distancePref", true).commit();
                            break;
                        case R.id.km_button:
                            prefEditor.putBoolean("distancePref", false).commit();
                            break;
                    }
                    // Update Pace Units
                    setStrideUnits(unitsArrayList);
                    setStrideValues(strideRadioGroup.getCheckedButtonId());
                }
            });


            // ## Stride Section
            // Setup radio button
            strideRadioGroup = (MaterialButtonToggleGroup) findViewById(R.id.stride_ButtonToggleGroup);
            // Children 0, 1 and 2 are expected to be the walk, jog and run buttons. Their clicks
            // store 1, 2 and 3, and the restore step maps those codes back to walk_button,
            // jog_button and run_button.
            Utils.setHaptic(strideRadioGroup.getChildAt(0));
            Utils.setHaptic(strideRadioGroup.getChildAt(1));
            Utils.setHaptic(strideRadioGroup.getChildAt(2));
            // Set haptic when buttons clicked
            strideRadioGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strideRadioGroup.check(view.getId());
                    // Stores the stride code and shows that stride's saved pace values. This group
                    // has no checked listener, so only these clicks save the choice.
                    prefEditor.putInt("runStride", 1).commit();
                    setStrideValues(strideRadioGroup.getCheckedButtonId());
                }
            });
            strideRadioGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strideRadioGroup.check(view.getId());
                    prefEditor.putInt("runStride", 2).commit();
                    setStrideValues(strideRadioGroup.getCheckedButtonId());
                }
            });
            strideRadioGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strideRadioGroup.check(view.getId());
                    prefEditor.putInt("runStride", 3).commit();
                    setStrideValues(strideRadioGroup.getCheckedButtonId());
                }
            });
            // Load previously checked button
            switch (sharedPrefs.getInt("runStride", Constants.RUN_STRIDE_DEFAULT)) {
                case 1:
                    strideRadioGroup.check(R.id.walk_button);
                    break;
                case 2:
                    strideRadioGroup.check(R.id.jog_button);
                    break;
                case 3:
                    strideRadioGroup.check(R.id.run_button);
                    break;
            }


            // Set up Textviews
            unitsArrayList = new ArrayList<>();
            TextView unit1TextView = (TextView) findViewById(R.id.unit1_textView);
            TextView unit2TextView = (TextView) findViewById(R.id.unit2_textView);
            TextView unit3TextView = (TextView) findViewById(R.id.unit3_textView);
            TextView unit4TextView = (TextView) findViewById(R.id.unit4_textView);
            TextView unit5TextView = (TextView) findViewById(R.id.unit5_textView);
            TextView unit6TextView = (TextView) findViewById(R.id.unit6_textView);
            // The labels are kept in display order. setStrideUnits gives all six the same text,
            // mph or kph.
            unitsArrayList.add(unit1TextView);
            unitsArrayList.add(unit2TextView);
            unitsArrayList.add(unit3TextView);
            unitsArrayList.add(unit4TextView);
            unitsArrayList.add(unit5TextView);
            unitsArrayList.add(unit6TextView);
            // Load stride settings
            setStrideUnits(unitsArrayList);

            // Save button
            saveStrideButton = (Button) findViewById(R.id.saveStride_button);
            Utils.setHaptic(saveStrideButton);
            // Saving hands newPace to the user and writes the user through TreadrDatabase. If no
            // user has loaded, the tap does nothing.
            saveStrideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewModel.user != null) {
                        viewModel.user.setPace(viewModel.newPace);
                        savePaceToDatabase();
                    }
                }
            });
            // Reset button
            resetStrideButton = (Button) findViewById(R.id.resetStride_button);
            Utils.setHaptic(resetStrideButton);
            // Reset changes only the working newPace and the fields on screen. The defaults reach
            // the database only if save is pressed afterwards.
            resetStrideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetStride(strideRadioGroup.getCheckedButtonId());
                }
            });



            // Set up Edit Text Fields (Pace)
            // Add the TextWatcher to the EditText
            warmUpTextLayout = (TextInputLayout) findViewById(R.id.warmUp_InputLayout);
            Utils.setHaptic(warmUpTextLayout);
            // Each of the six pace fields has a watcher of the same shape. It fixes a leading
            // decimal separator, then parses the text and stores it in newPace in that field's
            // phase slot for the selected stride.
            warmUpTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A value typed as .5 or ,5 becomes 0.5 or 0,5. setText runs this watcher
                    // again with the new text, which then takes the parsing branch. The cursor is
                    // moved to the end so typing continues after the digits.
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        warmUpTextLayout.getEditText().setText("0" + s.toString());
                        warmUpTextLayout.getEditText().setSelection(warmUpTextLayout.getEditText().getText().length());
                    } else {
                        // Empty text is ignored, so clearing a field keeps the last value already
                        // held in newPace.
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                // distancePref true means the mi button is selected. Despite the
                                // local name, the conversion below runs when it is false, so
                                // values typed in km pass through kmTomiles before reaching
                                // newPace.
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                // Commas become dots so both decimal separators parse: 2,5 becomes
                                // 2.5, and surrounding spaces are trimmed.
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    // For example, with km selected, typing 8 stores the result of
                                    // kmTomiles(8) rather than 8. With mi selected, 8 is stored as
                                    // typed.
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_warmUp(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_warmUp(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_warmUp(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            niceAndSteadyTextLayout = (TextInputLayout) findViewById(R.id.niceAndSteady_InputLayout);
            Utils.setHaptic(niceAndSteadyTextLayout);
            // Same rules as the warm-up field, writing the nice-and-steady slot of the current
            // stride.
            niceAndSteadyTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        niceAndSteadyTextLayout.getEditText().setText("0" + s.toString());
                        niceAndSteadyTextLayout.getEditText().setSelection(niceAndSteadyTextLayout.getEditText().getText().length());
                    } else {
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_niceAndSteady(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_niceAndSteady(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_niceAndSteady(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            pickItUpTextLayout = (TextInputLayout) findViewById(R.id.pickItUp_InputLayout);
            Utils.setHaptic(pickItUpTextLayout);
            // Same rules again, writing the pick-it-up slot of the current stride.
            pickItUpTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        pickItUpTextLayout.getEditText().setText("0" + s.toString());
                        pickItUpTextLayout.getEditText().setSelection(pickItUpTextLayout.getEditText().getText().length());
                    } else {
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_pickItUp(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_pickItUp(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_pickItUp(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            toTheMaxTextLayout = (TextInputLayout) findViewById(R.id.toTheMax_InputLayout);
            Utils.setHaptic(toTheMaxTextLayout);
            // Same rules, writing the to-the-max slot of the current stride.
            toTheMaxTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        toTheMaxTextLayout.getEditText().setText("0" + s.toString());
                        toTheMaxTextLayout.getEditText().setSelection(toTheMaxTextLayout.getEditText().getText().length());
                    } else {
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_toTheMax(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_toTheMax(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_toTheMax(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            walkItOutTextLayout = (TextInputLayout) findViewById(R.id.walkOut_InputLayout);
            Utils.setHaptic(walkItOutTextLayout);
            // Same rules, writing the walk-it-out slot of the current stride.
            walkItOutTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        walkItOutTextLayout.getEditText().setText("0" + s.toString());
                        walkItOutTextLayout.getEditText().setSelection(walkItOutTextLayout.getEditText().getText().length());
                    } else {
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_walkItOut(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_walkItOut(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_walkItOut(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            coolDownTextLayout = (TextInputLayout) findViewById(R.id.coolDown_InputLayout);
            Utils.setHaptic(coolDownTextLayout);
            // Same rules, writing the cool-down slot of the current stride. It is the last of the
            // six fields that setStrideValues fills.
            coolDownTextLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().startsWith(".") || s.toString().startsWith(",")) {
                        coolDownTextLayout.getEditText().setText("0" + s.toString());
                        coolDownTextLayout.getEditText().setSelection(coolDownTextLayout.getEditText().getText().length());
                    } else {
                        if (s.length() > 0) {
                            // Convert the entered value to miles if needed
                            if (isUserEntered) {
                                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                                float distance = Float.valueOf(s.toString().replace(",", ".").trim());
                                if (!isInKilometres) {
                                    distance = (float) Utils.kmTomiles(distance);
                                }
                                // Save pace to local newPace tempUser object
                                switch (strideRadioGroup.getCheckedButtonId()) {
                                    case R.id.walk_button:
                                        viewModel.newPace.setWalk_coolDown(distance);
                                        break;
                                    case R.id.jog_button:
                                        viewModel.newPace.setJog_coolDown(distance);
                                        break;
                                    case R.id.run_button:
                                        viewModel.newPace.setRun_coolDown(distance);
                                        break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // Display the stored pace values for the selected stride
            setStrideValues(strideRadioGroup.getCheckedButtonId());


            // ## Trainer Voice Section
            // switch
            final Switch trainerVoiceSwitch = (Switch) findViewById(R.id.trainerVoice_switch);
            Utils.setHaptic(trainerVoiceSwitch);
            // The trainer voice audio switch defaults to on and stores its key on every change.
            trainerVoiceSwitch.setChecked(sharedPrefs.getBoolean("trainerVoiceAudio", true));
            trainerVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("trainerVoiceAudio", isChecked).commit();
                }
            });
            // seekbar
            final org.adw.library.widgets.discreteseekbar.DiscreteSeekBar volumeSeekBar = (org.adw.library.widgets.discreteseekbar.DiscreteSeekBar) findViewById(R.id.volume_seekbar);
            Utils.setHaptic(volumeSeekBar);
            // The seekbar shows the stored volume, which playSample divides by 100 to get the
            // player gain.
            volumeSeekBar.setProgress(sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT));
            volumeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // Only the final value after a drag is saved, then a sample plays at that
                    // volume. Selection 2 plays the additional voice named by
                    // trainerVoiceAdditionalSelection through the adapter. Any other selection
                    // plays the default sample for that number, with no button to disable.
                    prefEditor.putInt("trainerVoiceVolume", seekBar.getProgress()).commit();
                    if (sharedPrefs.getInt("trainerVoiceSelection", 0) == 2) {
                        voicesAdapter.playSample(sharedPrefs.getString("trainerVoiceAdditionalSelection", ""), null);
                    } else {
                        playSample(sharedPrefs.getInt("trainerVoiceSelection", 0), null);
                    }
                }
            });
            // switch
            final Switch voiceRemindersPaceSwitch = (Switch) findViewById(R.id.voiceRemindersPace_switch);
            Utils.setHaptic(voiceRemindersPaceSwitch);
            // The pace and incline reminder switches both default to on and each stores its own
            // key.
            voiceRemindersPaceSwitch.setChecked(sharedPrefs.getBoolean("voicePaceReminder", true));
            voiceRemindersPaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("voicePaceReminder", isChecked).commit();
                }
            });
            // switch
            final Switch voiceRemindersInclineSwitch = (Switch) findViewById(R.id.voiceRemindersIncline_switch);
            Utils.setHaptic(voiceRemindersInclineSwitch);
            voiceRemindersInclineSwitch.setChecked(sharedPrefs.getBoolean("voiceInclineReminder", true));
            voiceRemindersInclineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("voiceInclineReminder", isChecked).commit();
                }
            });
            // radio button
            defaultMaleRadio = (RadioButton) findViewById(R.id.defaultMale_radio);
            // Selection 0 checks the male radio and 1 checks the female one. With selection 2,
            // both start unchecked.
            defaultMaleRadio.setChecked(sharedPrefs.getInt("trainerVoiceSelection", 0) == 0);
            // Returning true consumes every touch event, so the RadioButton never toggles itself.
            // On finger lift the code checks this radio, unchecks the other and stores selection 0
            // with an empty additional voice. Those writes reach the preference listener, which
            // rebinds the voice rows.
            defaultMaleRadio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (!defaultMaleRadio.isChecked()) {
                            defaultMaleRadio.setChecked(true);
                            defaultFemaleRadio.setChecked(false);
                            prefEditor.putInt("trainerVoiceSelection", 0).commit();
                            prefEditor.putString("trainerVoiceAdditionalSelection", "").commit();
                        }
                        // Haptic feedback is given on every lift, even when the radio was already
                        // checked and nothing was stored.
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    }
                    return true;
                }
            });
            // button
            final ImageButton defaultMalePlayButton = (ImageButton) findViewById(R.id.defaultMale_playButton);
            Utils.setHaptic(defaultMalePlayButton);
            defaultMalePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plays a male sample with this button passed in, so the button is disabled
                    // and marked selected during playback.
                    playSample(0, defaultMalePlayButton);
                }
            });
            // radio button
            defaultFemaleRadio = (RadioButton) findViewById(R.id.defaultFemale_radio);
            defaultFemaleRadio.setChecked(sharedPrefs.getInt("trainerVoiceSelection", 0) == 1);
            // Mirrors the male radio, storing selection 1 and clearing the additional voice when
            // it was not already checked.
            defaultFemaleRadio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (!defaultFemaleRadio.isChecked()) {
                            defaultFemaleRadio.setChecked(true);
                            defaultMaleRadio.setChecked(false);
                            prefEditor.putInt("trainerVoiceSelection", 1).commit();
                            prefEditor.putString("trainerVoiceAdditionalSelection", "").commit();
                        }
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    }
                    return true;
                }
            });
            // button
            final ImageButton defaultFemalePlayButton = (ImageButton) findViewById(R.id.defaultFemale_playButton);
            Utils.setHaptic(defaultFemalePlayButton);
            defaultFemalePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plays a female sample and disables this button during playback.
                    playSample(1, defaultFemalePlayButton);
                }
            });
            // recyclerview
            voicesAdapter = new VoicesAdapter(SettingsActivity.this, viewModel.user, viewModel.voiceArrayList, this);
            final RecyclerView additionalVoicesRecyclerView = (RecyclerView) findViewById(R.id.additionalVoices_recyclerView);
            // With up to three voices, the list wraps its content. With four or more, it keeps the
            // height set in the layout and scrolls. voiceArrayList comes from the intent extra and
            // must be non-null here, otherwise the exception skips the rest of setup.
            if (viewModel.voiceArrayList.size() < 4) {
                ViewGroup.LayoutParams params = additionalVoicesRecyclerView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                additionalVoicesRecyclerView.setLayoutParams(params);
            }
            additionalVoicesRecyclerView.setNestedScrollingEnabled(true);
            additionalVoicesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            additionalVoicesRecyclerView.setAdapter(voicesAdapter);

            // ## Pop Up Section
            // switch
            final Switch stepsPopupSwitch = (Switch) findViewById(R.id.stepsPopup_switch);
            Utils.setHaptic(stepsPopupSwitch);
            // Both pop-up switches default to on and write their own keys. This screen only
            // records the choices.
            stepsPopupSwitch.setChecked(sharedPrefs.getBoolean("popupStepCounterReminder", true));
            stepsPopupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("popupStepCounterReminder", isChecked).commit();
                }
            });
            // switch
            final Switch trainerPopupSwitch = (Switch) findViewById(R.id.trainerPopup_switch);
            Utils.setHaptic(trainerPopupSwitch);
            trainerPopupSwitch.setChecked(sharedPrefs.getBoolean("popupAskWhoRunWith", true));
            trainerPopupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("popupAskWhoRunWith", isChecked).commit();
                }
            });


            // ## Notifications Section
            // switch
            final Switch newsSwitch = (Switch) findViewById(R.id.news_switch);
            Utils.setHaptic(newsSwitch);
            // The four notification switches default to on. Each writes its own key on change, and
            // nothing else happens here.
            newsSwitch.setChecked(sharedPrefs.getBoolean("notificationsNews", true));
            newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("notificationsNews", isChecked).commit();
                }
            });
            // switch
            final Switch promotionsSwitch = (Switch) findViewById(R.id.promotions_switch);
            Utils.setHaptic(promotionsSwitch);
            promotionsSwitch.setChecked(sharedPrefs.getBoolean("notificationsPromotions", true));
            promotionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("notificationsPromotions", isChecked).commit();
                }
            });
            // switch
            final Switch newRunsSwitch = (Switch) findViewById(R.id.newRuns_switch);
            Utils.setHaptic(newRunsSwitch);
            newRunsSwitch.setChecked(sharedPrefs.getBoolean("notificationsNewRuns", true));
            newRunsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("notificationsNewRuns", isChecked).commit();
                }
            });
            // switch
            final Switch remindersSwitch = (Switch) findViewById(R.id.reminders_switch);
            Utils.setHaptic(remindersSwitch);
            remindersSwitch.setChecked(sharedPrefs.getBoolean("notificationsReminders", true));
            remindersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("notificationsReminders", isChecked).commit();
                }
            });


            // ## Wearables Section
            // switch
            final Switch heartRateSwitch = (Switch) findViewById(R.id.heartRate_switch);
            Utils.setHaptic(heartRateSwitch);
            // The heart rate switch defaults to on and writes the heartRate key.
            heartRateSwitch.setChecked(sharedPrefs.getBoolean("heartRate", true));
            heartRateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefEditor.putBoolean("heartRate", isChecked).commit();
                }
            });
            // texts
            final TextView wearOsStatusTextView = (TextView) findViewById(R.id.wearOsStatus_textView);
            // wearDeviceAppInstalled decides the status text here and, further down, whether the
            // sign-in button is shown.
            if (sharedPrefs.getBoolean("wearDeviceAppInstalled", false)) {
                wearOsStatusTextView.setText(getString(R.string.connected));
            } else {
                wearOsStatusTextView.setText(getString(R.string.not_connected));
            }
            final TextView wearOsDescTextView = (TextView) findViewById(R.id.wearOsDesc_textView);
            // The text No Wear Devices is used as the default when nothing is stored. Only a
            // stored build string other than that is shown, and otherwise a localized message
            // appears.
            if (!sharedPrefs.getString("wearDeviceBuild", "No Wear Devices").equals("No Wear Devices")) {
                wearOsDescTextView.setText(sharedPrefs.getString("wearDeviceBuild", "No Wear Devices"));
            } else {
                wearOsDescTextView.setText(getString(R.string.no_connected_wear_os));
            }
            // button
            signInButton = (Button) findViewById(R.id.wearOsLogin_button);
            Utils.setHaptic(signInButton);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestGoogleFitPermissionOnWatch();
                }
            });
            // The button stays hidden unless the watch app is recorded as installed, although its
            // label is still set below.
            if (sharedPrefs.getBoolean("wearDeviceAppInstalled", false)) {
                signInButton.setVisibility(View.VISIBLE);
            } else {
                signInButton.setVisibility(View.GONE);
            }
            // Set up the sign in button
            resetSignInButton(sharedPrefs.getBoolean("resultGoogleFitPermission", false));

        } catch (NullPointerException npe) {
            // Any failure in setup stops the later sections from being set up. Views after the one
            // that failed keep their layout defaults and have no listeners.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the watch to request Google Fit permission by writing a data item at
     * /wear_os_wear_path. The item carries a type of 0 and an action key naming the request.
     */
    private void requestGoogleFitPermissionOnWatch() {
        // Send a data item to the Wear OS device asking it to request Google Fit permission
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/wear_os_wear_path").setUrgent();
        // The random id, from 0 to 999998, makes each request's map differ from the last one
        // written to the same path. Repeating the request therefore still changes the item.
        putDataMapRequest.getDataMap().putInt("id", new Random().nextInt(999999));
        putDataMapRequest.getDataMap().putInt("type", 0);
        putDataMapRequest.getDataMap().putString("actionRequestGoogleFitPermission", "actionRequestGoogleFitPermission");
        // setUrgent is applied to both the map request and the built request, so the item is sent
        // without the usual batching delay.
        PutDataRequest request = putDataMapRequest.asPutDataRequest().setUrgent();
        sendData(request);
    }

    private void sendData(PutDataRequest request) {
        Log.d(TAG, "sendData: ");
        try {
            // putDataItem is asynchronous. The snackbar shows when the task completes, whether or
            // not it succeeded, and the outcome is only logged.
            Wearable.getDataClient(getApplicationContext()).putDataItem(request)
                    .addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(Task<DataItem> task) {
                            Log.d(TAG, "sendToWatchTask onComplete Successful: " + task.isSuccessful());
                            Utils.snackbar(SettingsActivity.this, "Please refer to your Wear OS device.");
                        }
                    });

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getSelectedVoice() {
        int selectedR_id = R.id.defaultMale_radio;
        int trainerVoiceSelection;
        try {
            trainerVoiceSelection = sharedPrefs.getInt("trainerVoiceSelection", 0);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return selectedR_id;
        } catch (Exception e) {
            e.printStackTrace();
            return selectedR_id;
        }
        if (trainerVoiceSelection == 0) {
            return R.id.defaultMale_radio;
        } else if (trainerVoiceSelection == 1) {
            return R.id.defaultFemale_radio;
        }
        return selectedR_id;
    }


    /**
     * Plays one default trainer sample at the stored volume. The adapter's playing flag is shared
     * with the additional-voice rows, so while any sample is playing a new request is ignored. The
     * flag is cleared when this clip completes.
     */
    private void playSample(int selectedVoice, ImageButton imageButton) {
        try {
            if (!voicesAdapter.isPlaying()) {
                voicesAdapter.setPlaying(true);
                int sampleFile = 85;
                switch (selectedVoice) {
                    case 0:
                        // Alternate between the two sample files
                        sampleFile = sharedPrefs.getInt("voiceSampleFileMale", 85) != 86 ? 86 : 85;
                        prefEditor.putInt("voiceSampleFileMale", sampleFile).commit();
                        break;
                    case 1:
                        // Alternate between the two sample files
                        sampleFile = sharedPrefs.getInt("voiceSampleFileFemale", 85) != 86 ? 86 : 85;
                        prefEditor.putInt("voiceSampleFileFemale", sampleFile).commit();
                        break;
                }

                // getDefaultSample turns the voice and sample number into what MediaPlayer.create
                // opens. trainerVoice is built in getUser before setup, so it exists once the play
                // buttons are set up.
                mediaPlayer = MediaPlayer.create(SettingsActivity.this, trainerVoice.getDefaultSample(selectedVoice, sampleFile));

                // For example, a stored volume of 60 gives 0.6 for both channels, and 100 gives
                // full gain.
                float volume = sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT) / 100f;
                mediaPlayer.setVolume(volume, volume);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // The button is disabled while the clip plays so it cannot start a second
                        // player, and the completion listener enables it again. A null button, as
                        // from the volume seekbar, skips both steps.
                        if (imageButton != null) {
                            imageButton.setEnabled(false);
                            imageButton.setSelected(true);
                        }
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        if (imageButton != null) {
                            imageButton.setEnabled(true);
                            imageButton.setSelected(false);
                        }
                        // Releases the player held in the field, which is the one created above,
                        // and then frees the shared playing flag so the next sample can start.
                        SettingsActivity.this.mediaPlayer.release();
                        voicesAdapter.setPlaying(false);
                    }
                });
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ############## CardTypes ##
    private void loadMainPageCardTypes() {
        // Rebuilds the main-page list from the comma-separated codes in mainCardTypes, in stored
        // order, each marked active and titled by Utils.getCardTitle. The default holds six codes.
        // An empty stored string splits into one empty element, whose parse throws
        // NumberFormatException, and the catch leaves the list empty.
        try {
            viewModel.mainPageCardTypeArray = new ArrayList<>();

            String[] currentlySelectedCardTypes = sharedPrefs.getString("mainCardTypes", "8,7,6,14,17,15").split(",");

            if (currentlySelectedCardTypes.length > 0) {
                for (String cardType : currentlySelectedCardTypes) {
                    viewModel.mainPageCardTypeArray.add(new MainPageCardType(Utils.getCardTitle(getApplicationContext(), Integer.parseInt(cardType)), Integer.parseInt(cardType), true));
                }
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadProfileCardTypes() {
        // Same as the main-page loader, but it reads profileCardTypes, whose default also holds
        // six codes, into the profile list.
        try {
            viewModel.profileCardTypeArray = new ArrayList<>();

            String[] currentlySelectedCardTypes = sharedPrefs.getString("profileCardTypes", "8,4,5,9,10,16").split(",");

            if (currentlySelectedCardTypes.length > 0) {
                for (String cardType : currentlySelectedCardTypes) {
                    viewModel.profileCardTypeArray.add(new ProfileCardType(Utils.getCardTitle(getApplicationContext(), Integer.parseInt(cardType)), Integer.parseInt(cardType), true));
                }
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites profileCardTypes from the active entries in list order, each followed by a comma:
     * active types 8 and 4 give 8,4, with a trailing comma. The trailing comma does not matter
     * when read back, because String.split drops trailing empty strings. reloadCards is then
     * returned to the caller through the back result.
     */
    public synchronized void updateProfileCardSelection() {
        try {
            StringBuilder cardsSelected = new StringBuilder();
            for (ProfileCardType type : viewModel.profileCardTypeArray) {
                if (type.isActive()) {
                    cardsSelected.append(type.getType() + ",");
                }
            }
            prefEditor.putString("profileCardTypes", cardsSelected.toString()).commit();
            viewModel.reloadCards = true;

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the profile version for mainCardTypes. Because list order is kept, saving after a
     * drag reorder also stores the new order.
     */
    public synchronized void updateMainPageCardSelection() {
        try {
            StringBuilder cardsSelected = new StringBuilder();
            for (MainPageCardType type : viewModel.mainPageCardTypeArray) {
                if (type.isActive()) {
                    cardsSelected.append(type.getType() + ",");
                }
            }
            prefEditor.putString("mainCardTypes", cardsSelected.toString()).commit();
            viewModel.reloadCards = true;

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the card at the given position and refreshes the whole list. It does not rewrite
     * mainCardTypes; updateMainPageCardSelection does that. An out-of-range position throws
     * IndexOutOfBoundsException, which the catch absorbs.
     */
    public void removeMainPageItem(int position) {
        try {
            viewModel.mainPageCardTypeArray.remove(position);
            mainPageCardTypeAdapter.notifyItemRangeChanged(0, viewModel.mainPageCardTypeArray.size());
            mainPageCardTypeAdapter.notifyDataSetChanged();

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile counterpart of removeMainPageItem. It also leaves profileCardTypes unchanged until
     * updateProfileCardSelection runs.
     */
    public void removeProfileItem(int position) {
        try {
            viewModel.profileCardTypeArray.remove(position);
            profileCardTypeAdapter.notifyItemRangeChanged(0, viewModel.profileCardTypeArray.size());
            profileCardTypeAdapter.notifyDataSetChanged();

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list of cards that can still be added to the given page. A full-screen dialog of
     * them appears only when that list is non-empty; otherwise a snackbar says there are no more
     * cards. The dialog cannot be cancelled by back or outside taps, so only its cancel or add
     * button closes it.
     */
    private void displayCardsDialog(final int returnTo) {
        try {
            loadAllCardTypes(returnTo);

            Log.d(TAG, "displayCardsDialog: allCardTypeArray.size: " + viewModel.allCardTypeArray.size());

            if (viewModel.allCardTypeArray.size() > 0) {
                // creating and configuring a new Dialog
                final Dialog cardsDialog = new Dialog(SettingsActivity.this, R.style.AlertDialogFullScreen);
                cardsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                cardsDialog.setCancelable(false);
                cardsDialog.setContentView(R.layout.dialog_add_card_to_page);

                loadAllCardTypes(returnTo);
                // Set up the RecyclerView
                allCardTypeAdapter = new AllCardTypeAdapter(getApplicationContext(), this, viewModel.allCardTypeArray, this);

                RecyclerView cardsRecyclerView = (RecyclerView) cardsDialog.findViewById(R.id.cards_recyclerView);
                // The dialog list gets its own touch helper, stored in allItemTouchHelper,
                // wrapping the candidates adapter.
                allItemTouchHelper = new ItemTouchHelper(new AllCardTypeViewHolder.AllCardTypeCallback(allCardTypeAdapter));
                AllCardTypeViewHolder.AllCardTypeCallback allCardTypeCallback = new AllCardTypeViewHolder.AllCardTypeCallback(allCardTypeAdapter);
                allItemTouchHelper = new ItemTouchHelper(allCardTypeCallback);
                allItemTouchHelper.attachToRecyclerView(cardsRecyclerView);
                cardsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                cardsRecyclerView.setAdapter(allCardTypeAdapter);

                final Button cancelButton = (Button) cardsDialog.findViewById(R.id.cancel_button);
                Utils.setHaptic(cancelButton);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cardsDialog.dismiss();
                    }
                });
                final Button addButton = (Button) cardsDialog.findViewById(R.id.add_button);
                Utils.setHaptic(addButton);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before addCardToPage copies the candidates switched on
                        // in it into the page list.
                        cardsDialog.dismiss();
                        addCardToPage(returnTo);
                    }
                });

                // present the dialog
                cardsDialog.show();

            } else {
                Utils.snackbar(SettingsActivity.this, getString(R.string.no_more_cards));
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every candidate whose active flag is set to the chosen page's list, after the
     * existing cards, then refreshes the adapter and stores the new selection. A returnTo other
     * than the two page constants does nothing.
     */
    private void addCardToPage(int returnTo) {
        switch (returnTo) {
            case Constants.PAGE_MAIN_FRAGMENT:
                try {
                    for (AllCardType cardType : viewModel.allCardTypeArray) {
                        if (cardType.isActive()) {
                            viewModel.mainPageCardTypeArray.add(new MainPageCardType(cardType.getTitle(), cardType.getType(), cardType.isActive()));
                        }
                    }

                    mainPageCardTypeAdapter.notifyDataSetChanged();
                    updateMainPageCardSelection();

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.PAGE_PROFILE_FRAGMENT:
                try {
                    for (AllCardType cardType : viewModel.allCardTypeArray) {
                        if (cardType.isActive()) {
                            viewModel.profileCardTypeArray.add(new ProfileCardType(cardType.getTitle(), cardType.getType(), cardType.isActive()));
                        }
                    }

                    profileCardTypeAdapter.notifyDataSetChanged();
                    updateProfileCardSelection();

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void loadAllCardTypes(int returnTo) {
        // Candidates are the page's full code list minus the codes stored for that page, in
        // full-list order, all inactive. For example, on the main page with the default selection
        // 8,7,6,14,17,15, the fourteen codes leave 27, 28, 4, 5, 22, 9, 10 and 16.
        try {
            viewModel.allCardTypeArray = new ArrayList<>();

            String[] allCardTypes;
            String[] currentlySelectedCardTypes;

            switch (returnTo) {
                case Constants.PAGE_MAIN_FRAGMENT:
                    allCardTypes = "8,27,28,7,6,14,17,15,4,5,22,9,10,16".split(",");
                    currentlySelectedCardTypes = sharedPrefs.getString("mainCardTypes", "8,7,6,14,17,15").split(",");
                    break;
                case Constants.PAGE_PROFILE_FRAGMENT:
                    allCardTypes = "8,27,28,4,5,22,9,10,16".split(",");
                    currentlySelectedCardTypes = sharedPrefs.getString("profileCardTypes", "8,4,5,9,10,16").split(",");
                    break;
                default:
                    allCardTypes = new String[0];
                    currentlySelectedCardTypes = new String[0];
                    break;
            }
            if (allCardTypes.length > 0) {
                for (String cardType : allCardTypes) {
                    // An empty stored string splits into one empty element. The length check then
                    // passes and nothing matches it, so every code is offered.
                    if (currentlySelectedCardTypes.length > 0 && !Arrays.asList(currentlySelectedCardTypes).contains(cardType)) {
                        viewModel.allCardTypeArray.add(new AllCardType(Utils.getCardTitle(getApplicationContext(), Integer.parseInt(cardType)), Integer.parseInt(cardType), false));
                    }
                }
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ###################################### Stride ###################################
    private void setStrideUnits(ArrayList<TextView> textViewArrayList) {
        // All six labels get one text: mph when distancePref is true, meaning mi is selected, and
        // kph otherwise.
        try {
            if (sharedPrefs.getBoolean("distancePref", true)) {
                for (TextView textView : textViewArrayList) {
                    textView.setText(getString(R.string.mph));
                }
            } else {
                for (TextView textView : textViewArrayList) {
                    textView.setText(getString(R.string.kph));
                }
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the six pace fields from the user's saved pace for the given stride, converted for
     * display by Utils.getPaceUserPrefValue, and retitles the reset button for that stride.
     * isUserEntered is false during the fill, so the watchers ignore these setText calls. An id
     * other than the three stride buttons changes no field.
     */
    private void setStrideValues(int checkedRadioButtonId) {
        try {
            isUserEntered = false;
            // check the distance unit preference
            boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);

            switch (checkedRadioButtonId) {
                case R.id.walk_button:
                    resetStrideButton.setText(getString(R.string.reset_walk_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getWalk_coolDown()));
                    break;
                case R.id.jog_button:
                    resetStrideButton.setText(getString(R.string.reset_jog_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getJog_coolDown()));
                    break;
                case R.id.run_button:
                    resetStrideButton.setText(getString(R.string.reset_run_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.user.getPace().getRun_coolDown()));
                    break;
            }
            // Typing is recorded into newPace again only from this point, after every field has
            // been set.
            isUserEntered = true;

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads fixed default paces for the selected stride into newPace, then shows newPace. The
     * defaults are saved only if the user then presses save. They are held in the units the
     * watchers store after kmTomiles, and they are converted for display like any other value.
     */
    private void resetStride(int checkedId) {
        try {
            // Put the default pace values for the selected stride into the local newPace object
            switch (checkedId) {
                case R.id.walk_button:
                    viewModel.newPace.setWalk_warmUp(2.5f);
                    viewModel.newPace.setWalk_niceAndSteady(3f);
                    viewModel.newPace.setWalk_pickItUp(3.5f);
                    viewModel.newPace.setWalk_toTheMax(4f);
                    viewModel.newPace.setWalk_walkItOut(2.5f);
                    viewModel.newPace.setWalk_coolDown(2.5f);
                    break;
                case R.id.jog_button:
                    viewModel.newPace.setJog_warmUp(3.5f);
                    viewModel.newPace.setJog_niceAndSteady(5f);
                    viewModel.newPace.setJog_pickItUp(6.5f);
                    viewModel.newPace.setJog_toTheMax(7.5f);
                    viewModel.newPace.setJog_walkItOut(3.5f);
                    viewModel.newPace.setJog_coolDown(3.5f);
                    break;
                case R.id.run_button:
                    viewModel.newPace.setRun_warmUp(3.5f);
                    viewModel.newPace.setRun_niceAndSteady(6f);
                    viewModel.newPace.setRun_pickItUp(7.5f);
                    viewModel.newPace.setRun_toTheMax(9f);
                    viewModel.newPace.setRun_walkItOut(3.5f);
                    viewModel.newPace.setRun_coolDown(3.5f);
                    break;
            }

            // Display new values
            setStrideValuesNewPace(checkedId);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setStrideValues, but it reads the unsaved newPace, so it shows resets and edits that
     * have not been saved yet.
     */
    private void setStrideValuesNewPace(int checkedRadioButtonId) {
        try {
            isUserEntered = false;
            // check the distance unit preference
            boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);

            switch (checkedRadioButtonId) {
                case R.id.walk_button:
                    resetStrideButton.setText(getString(R.string.reset_walk_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getWalk_coolDown()));
                    break;
                case R.id.jog_button:
                    resetStrideButton.setText(getString(R.string.reset_jog_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getJog_coolDown()));
                    break;
                case R.id.run_button:
                    resetStrideButton.setText(getString(R.string.reset_run_pace));
                    warmUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_warmUp()));
                    niceAndSteadyTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_niceAndSteady()));
                    pickItUpTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_pickItUp()));
                    toTheMaxTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_toTheMax()));
                    walkItOutTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_walkItOut()));
                    coolDownTextLayout.getEditText().setText(Utils.getPaceUserPrefValue(isInKilometres, viewModel.newPace.getRun_coolDown()));
                    break;
            }
            isUserEntered = true;

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a TreadrDatabase for each save and passes it the whole user, whose pace was just set
     * to newPace.
     */
    private void savePaceToDatabase() {
        new TreadrDatabase(SettingsActivity.this, null).savePaceToDatabase(viewModel.user);
    }

    private float getPace(String paceString, float currentPaceValue) {
        float pace = currentPaceValue;

        if (paceString.length() > 0) {
            // Convert the entered value to miles if needed
            if (isUserEntered) {
                boolean isInKilometres = sharedPrefs.getBoolean("distancePref", true);
                float distance = Float.valueOf(paceString.replace(",", ".").trim());
                if (!isInKilometres) {
                    distance = (float) Utils.kmTomiles(distance);
                }
                // Should return the users pace value
                return distance;
            }
        }
        return pace;
    }

    // ##################################### PrefChange listener #################
    // Reacts to trainer voice selection and Google Fit permission changes
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
           // Every change to the preferences file arrives here while the listener is registered,
           // including this screen's own writes, and is filtered by key.
           updateForPrefListener(key);
        }
    };

    /**
     * Keeps the views in step with three keys. Selection 2 unchecks both default radios, since an
     * additional voice is chosen. Any selection or additional-voice change rebinds the voice rows,
     * and a Google Fit permission change relabels the sign-in button. Other keys are ignored. A
     * null key makes the string switch throw, and the catch absorbs it.
     */
    private synchronized void updateForPrefListener(String key) {
        try {
            switch (key) {
                case "trainerVoiceSelection":
                    if (sharedPrefs.getInt("trainerVoiceSelection", 0) == 2) {
                        if (defaultMaleRadio != null) {
                            defaultMaleRadio.setChecked(false);
                        }
                        if (defaultFemaleRadio != null) {
                            defaultFemaleRadio.setChecked(false);
                        }
                    }
                    if (voicesAdapter != null) {
                        voicesAdapter.notifyDataSetChanged();
                    }
                    break;
                case "trainerVoiceAdditionalSelection":
                    if (voicesAdapter != null) {
                        voicesAdapter.notifyDataSetChanged();
                    }
                    break;
                case "resultGoogleFitPermission":
                    resetSignInButton(sharedPrefs.getBoolean("resultGoogleFitPermission", false));
                    break;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ##################################### Close the Activity and return an OK result ##
    private void returnOkResult() {
        // Puts reloadCards into the result so the caller can tell whether card selections changed.
        // RESULT_OK is set even when nothing changed.
        Intent data = new Intent();
        data.putExtra("reloadCards", viewModel.reloadCards);
        setResult(RESULT_OK, data);
    }

    /**
     * The label is Sign in without permission and Sign out with it. Before setup has created the
     * button, the call throws, and the preference listener's catch absorbs that.
     */
    private void resetSignInButton(boolean hasPermission) {
        Log.d(TAG, "hasPermissions: " + hasPermission);
        if (!hasPermission) {
            signInButton.setText(getString(R.string.sign_in));
        } else {
            signInButton.setText(getString(R.string.sign_out));
        }
    }

    ///////////////////////Billing////////////////////////////////////////////////////////////////////////////////////////
    private void getVoiceSkus() {
        try {
            Log.d(TAG, "getVoiceSkus: ");
            // The activity is registered as the purchases listener, so completed purchases arrive
            // in onPurchasesUpdated. The billing library requires enablePendingPurchases before
            // build.
            billingClient = BillingClient.newBuilder(SettingsActivity.this).enablePendingPurchases().setListener(this).build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                        // Product details are fetched only after a successful connection. A failed
                        // setup is only logged and the voices get no SkuDetails, so
                        // onPurchaseVoice does nothing for them.
                        getSkus();
                    } else {
                        Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries in-app product details for every voice's sku and attaches each returned SkuDetails
     * to the voice with the same sku. A voice whose sku is not returned keeps whatever details it
     * had. A null or empty result changes nothing.
     */
    private void getSkus() {
        Runnable querySkuDetailsRunnable = new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();

                for (Voice voice : viewModel.voiceArrayList) {
                    skuList.add(voice.getSku());
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        for (Voice voice : viewModel.voiceArrayList) {
                                            if (voice.getSku().equals(skuDetails.getSku())) {
                                                voice.setSkuDetails(skuDetails);
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        };

        startServiceConnectionIfNeeded(querySkuDetailsRunnable);
    }

    /**
     * Launches the billing flow for the given product, reconnecting first if the client is not
     * ready. A null SkuDetails, for a voice whose details never arrived, returns without any
     * action. The flow is launched only when the isFeatureSupported check for
     * IN_APP_ITEMS_ON_VR_SUPPORTED returns OK; any other response ends the runnable silently.
     */
    public void startPurchaseFlow(final SkuDetails skuDetails) {
        if (skuDetails != null) {
            Runnable startPurchaseFlowRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "startPurchaseFlow: ");
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR_SUPPORTED).getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        billingClient.launchBillingFlow(SettingsActivity.this, flowParams);
                    }
                }
            };

            startServiceConnectionIfNeeded(startPurchaseFlowRunnable);
        }
    }

    /**
     * Runs the task at once when the client is connected. Otherwise it starts a new connection and
     * runs the task only if setup succeeds, showing a snackbar when it fails. A null task just
     * connects.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (billingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                        Utils.snackbar(SettingsActivity.this, getString(R.string.problem_connecting_google));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }


    // Implement PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: purchases: ");
        // Each purchase in a successful result goes to handlePurchase. ITEM_ALREADY_OWNED and any
        // unlisted code show a snackbar, while cancel and the other listed errors are only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d(TAG, "onPurchasesUpdated: purchase SUCCESSFUL!");
            for (Purchase purchase : purchases) {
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
            Utils.snackbar(this, getString(R.string.item_already_owned));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            Log.d(TAG, "onPurchasesUpdated: FEATURE_NOT_SUPPORTED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            Log.d(TAG, "onPurchasesUpdated: ITEM_NOT_OWNED");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            Log.d(TAG, "onPurchasesUpdated: ITEM_UNAVAILABLE");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            Log.d(TAG, "onPurchasesUpdated: ERROR");
        } else {
            // Handle any other error codes.
            Log.d(TAG, "onPurchasesUpdated: failed");
            Utils.snackbar(this, getString(R.string.problem_connecting_google));
        }
    }

    private void handlePurchase(final Purchase purchase) {
        // Acts only on purchases in the PURCHASED state. Pending ones and any other state pass
        // through without changes.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Log purchase to Firebase Analytics
            Bundle bundle = new Bundle();
            // The analytics event name embeds the sku, so each product logs under its own event
            // with an empty bundle.
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("handlePurchase_" + purchase.getSku(), bundle);

            // Update Local and Remote User info;
            // - set Voice.isPurchased = true
            // - add purchase to the User Object
            // - save User Object to Firebase
            for (Voice voice : viewModel.voiceArrayList) {
                // Sale products unlock the same voice. The purchased sku is matched after removing
                // _sale, so voice_sale marks the voice whose sku is voice.
                if (voice.getSku().equals(purchase.getSku().replace("_sale", ""))) {
                    voice.setPurchased(true);
                }
            }
            // The user's purchase record copies the billing fields, with 0 as the final value.
            // viewModel.user must be set here, which holds once getUser has finished.
            viewModel.user.addToPurchases(new com.peltera.runwithtreadr.data.Purchase(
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

            // Update the purchases on Firebase
            new TreadrDatabase(SettingsActivity.this, null).savePurchasesToDatabase(viewModel.user);

            // Consume purchase
            if (!purchase.isAcknowledged()) {
                // Purchases not yet acknowledged are consumed, which acknowledges them and lets
                // the same product be bought again. The purchase is recorded on the user and saved
                // before consuming. A failed consume only shows a snackbar.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "onConsumeResponse() success response: SUCCESSFUL:" + billingResult.getResponseCode());
                        } else {
                            Log.d(TAG, "onConsumeResponse() error code: " + billingResult.getResponseCode());
                            Utils.snackbar(SettingsActivity.this, getString(R.string.problem_connecting_google));
                        }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }

            // update the adapter
            voicesAdapter.notifyDataSetChanged();

            // Download the voice files to disk
            VoiceDownloader voiceDownloader = new VoiceDownloader(this);
            // The downloader receives the whole voice list with the new purchase flag already set,
            // after the adapter has been refreshed to show it.
            voiceDownloader.downloadVoices(viewModel.voiceArrayList, false);
        }
    }
    ///////////////////////Billing////////////////////////////////////////////////////////////////////////////////////////


    ///////////////////////VoicesAdapter////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPurchaseVoice(Voice voice) {
        // Start the purchase process with the voice's SkuDetails
        startPurchaseFlow(voice.getSkuDetails());
    }

    private void purchaseVoice(String sku) {
    }


    // MainPageCardTypeAdapter
    @Override
    public void mainPageRequestDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts dragging the row on the main page helper, which setup attached to the main page
        // list.
        Log.d(TAG, "requestDrag: ");
        mainPageItemTouchHelper.startDrag(viewHolder);
    }

    // ProfilePageCardTypeAdapter
    @Override
    public void profileRequestDrag(RecyclerView.ViewHolder viewHolder) {
        Log.d(TAG, "requestDrag: ");
        // Starts dragging the row on the profile helper, which setup attached to the profile list.
        profileItemTouchHelper.startDrag(viewHolder);
    }

    // #################### Destroying the activity ######################
    // onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved bundle is emptied after super, so no view state comes back on recreation. The
        // screen rebuilds from the view model and preferences instead.
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    // onRestoreInstanceState
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The incoming bundle is emptied as well, after super has already restored from it.
        savedInstanceState.clear();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller.
        returnOkResult();

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed while paused. Changes written elsewhere during that time are not
        // replayed onto the views when the screen resumes.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume, so live updates start again from this point.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here after onPause has already done so is harmless, because removing a
        // listener that is not registered is a no-op.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }


    /**
     * Of the TreadrDatabase callbacks, only the two history-save results act here. The rest have
     * empty bodies.
     */
    @Override
    public void onGetUserFromDatabase(User user, int loginDate, int serialId) {

    }

    @Override
    public void onSavedToDatabase(boolean open) {

    }

    @Override
    public void onSaveFailed() {

    }

    @Override
    public void onHistorySavedToDatabase() {
        // Both history callbacks hide the loading overlay and its image, whatever the outcome, so
        // the settings underneath accept taps again.
        loadingConstraintLayouts.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onHistorySaveFailed() {
        loadingConstraintLayouts.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onSavedMyRun() {

    }

    @Override
    public void onAddedTotalRuns() {

    }

    @Override
    public void onReferralAdded() {

    }

    @Override
    public void onGetVoicesFromDatabase(ArrayList<Voice> voiceArrayList) {

    }

    @Override
    public void onGetDefaultRunsFromDatabase(ArrayList<Run> defaultRunArrayList, int totalRuns, int typeOfRuns) {

    }

    @Override
    public void onDeleteRunFromDatabase() {

    }

    @Override
    public void onDeleteFailed() {

    }

    @Override
    public void onGetDefaultRunFromDatabase(Run run) {

    }

    @Override
    public void onGetRunsFromDatabase(HashMap<String, Run> runs, int totalRuns, int typeOfRuns) {

    }

    @Override
    public void onGetRunFromDatabase(Run run) {

    }

    @Override
    public void onGetStretchesFromDatabase(ArrayList<Stretch> stretchArrayList, int stretchType, int serial_id2) {

    }

    @Override
    public void onGetTipsFromDatabase(ArrayList<Tip> tipArrayList, int tipType, int serial_id2) {

    }

    @Override
    public void onFavSavedToDatabase() {

    }

    @Override
    public void onFavSaveFailed() {

    }

    @Override
    public void onSharedToDatabase() {

    }

    @Override
    public void onShareFailed() {

    }

    @Override
    public void onGetSalesDatabase(ArrayList<Sale> saleArrayList, int saleType, int serial_id) {

    }

    @Override
    public void onGetNewsFromDatabase(ArrayList<News> newsArrayList) {

    }

    @Override
    public void onGetUpgradePrompts(UpgradePromptList upgradePrompts) {

    }
}
