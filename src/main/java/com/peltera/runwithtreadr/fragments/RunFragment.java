/*
 * Shows one workout run as an interactive card with its name, total time, type labels, an
 * incline-and-pace chart, the editable segment list and the social buttons. History cards also
 * show recorded stats and a heart-rate chart dialog. Arguments are copied into
 * RunFragmentViewModel once: originalRun is kept as given, and run is a copy that segment edits,
 * adjustments and copies change. isRunTheSame compares the two to decide the Save state and what
 * the run launch reports. setup() binds the card's views and listeners, and resetRunInformation()
 * redraws time, chart and Save state after each segment change. Starting a run passes through
 * optional step-counter and trainer-voice dialogs, gated by free-tier limits read from Firestore,
 * before RunActivity opens; the voice dialog can buy extra voices through Play Billing.
 */
package com.peltera.runwithtreadr.fragments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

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
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.activities.PremiumActivity;
import com.peltera.runwithtreadr.activities.RunActivity;
import com.peltera.runwithtreadr.adapters.AdjustSegmentAdapter;
import com.peltera.runwithtreadr.adapters.EditRunAdapter;
import com.peltera.runwithtreadr.adapters.VoicesAdapter;
import com.peltera.runwithtreadr.data.HeartRate;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.SocialMediaShare;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.SocialMedia;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.MyMarkerView;
import com.peltera.runwithtreadr.utils.TrainerVoice;
import com.peltera.runwithtreadr.utils.TreadRizeCreator;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.utils.VoiceDownloader;
import com.peltera.runwithtreadr.viewholders.EditRunViewHolder;
import com.peltera.runwithtreadr.viewmodels.RunFragmentViewModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class RunFragment extends Fragment implements EditRunViewHolder.EditRunCallback.EditRunListener,
        TreadrDatabase.OnTreadrDatabaseListener,
        AdjustSegmentAdapter.OnAdjustSegmentListener,
        VoicesAdapter.OnPurchaseVoiceListener, PurchasesUpdatedListener {

private final String TAG = "RunFragment";
private View rootView;
/**
 * Held statically, so every RunFragment instance shares one preferences handle and one editor, and
 * each onCreate reassigns them to the same "TreadR_Prefs" file.
 */
private static SharedPreferences sharedPrefs;
private static SharedPreferences.Editor prefEditor;
private ConstraintLayout constraintLayout, animateLayout, blocking1ConstraintLayout, blocking2ConstraintLayout;
private AppCompatImageButton likeButton, commentButton, exhaustionButton, saveButton, reTreadRizeButton;
private AppCompatImageView divider;
private TextView authorTextView, authorValueTextView, paceTextView, paceValueTextView, timeTextView, timeValueTextView, inclineTextView, inclineValueTextView, hillsTextView, sprintsTextView, distanceTextView, runNameTextView, likeTextView, commentTextView;
private ImageButton favButton, heartRateButton;
public ImageButton editButton, shareButton;
public ImageView logoImageView;
private Context context;
private LineChart chart;
private EditRunAdapter editRunAdapter;
private RecyclerView createRunRecyclerView;
private ItemTouchHelper itemTouchHelper;
/**
 * Free-tier limits start at these defaults and are overwritten only when getFreeRunQty's Firestore
 * read succeeds, so taps made before it returns use 0 free runs and 10 free TreadRizes.
 */
private int freeRunQty = 0;
private int freeTreadRizeQty = 10;
/**
 * Measured from animate_constraintLayout after its first layout pass in setup; before that it is
 * 0.
 */
private int animationLayoutHeight;
/**
 * True while animateLayout is fully shown. startRunIntent clears it after fading the layout out,
 * and expandLayout fades back in only when it is false.
 */
private boolean isAnimateExpanded = true;
private boolean animateChart = true;
/**
 * False until the first onResume finishes. Later pause and resume calls use it to switch the
 * segment adapter's active state, and onSaveInstanceState carries it across recreation.
 */
private boolean isFragmentActive = false;
/**
 * Set by the edit button before EditRunFragment opens. The next onResume reloads this run from the
 * activity's list at position, reruns setup and clears it again.
 */
private boolean isAfterEditing = false;
/**
 * Number of re-TreadRizes a non-premium user gets between interstitial ads. reTreaderizeCount
 * tracks progress toward it; the count starts from the argument and drops to 0 when an ad is
 * shown.
 */
private int reTreadRizeInterstitialQty = 2;
private int reTreaderizeCount = 0;
public TextView dateValueTextView, distanceValueTextView, caloriesValueTextView, stepsValueTextView;
public AppCompatImageView divider2;
public ConstraintLayout historyConstraintLayout;

//Gender picker Dialog
private RadioButton defaultMaleRadio, defaultFemaleRadio;
private Button startButton, adjustButton;
private VoicesAdapter voicesAdapter;
private RunFragmentViewModel viewModel;
/**
 * page selects which card variant setup builds (My Run, history, TreadRize or other). Together
 * with position, it also makes the transition names unique per card.
 */
private int page;
private int position;
/**
 * Non-null only for TreadRize results. reTreaderize needs it to build a new run, and onResume
 * skips the static-bundle restore while it is set.
 */
private List<Integer> treadrizeRunTypeOriginal;
private InterstitialAd interstitialAd;
private int treadrizeRTime;

//Google Play
private BillingClient billingClient;

//Select All Checkbox
private CheckBox selectAllCheckBox;

//preferences listener
private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // The listener object lives in a field because SharedPreferences holds registered
        // listeners weakly. It is registered in onCreate and each onResume, and unregistered in
        // onPause and onDestroy.
        updateForPrefListener(key);
    }
};
/**
 * Static, so it is shared by all RunFragment instances. Whichever instance last ran onCreate or
 * onPause wrote it, and newInstance resets it to null.
 */
private static Bundle stateBundle;
/**
 * Reference to the Bundle this instance last put into stateBundle. onResume compares references,
 * so a card restores only its own page, position and editing flag.
 */
private Bundle ownStateBundle;


/**
 * The framework re-creates fragments through this no-argument constructor, so all inputs must
 * travel in the arguments Bundle that newInstance sets.
 */
public RunFragment() {
// Required empty public constructor
}

/**
 * Packs the run data and the TreadRize context into the arguments. User, Run, RunHistory and the
 * voice list go in as Serializable, and the original TreadRize run types go in as an Integer list.
 */
public static RunFragment newInstance(User user, Run run, RunHistory runHistory, int page, int position, int treadrizeRTime, ArrayList<Integer> treadrizeRunTypeOriginal, int reTreaderizeCount, ArrayList<Voice> voiceArrayList) {
    RunFragment fragment = new RunFragment();
    Bundle args = new Bundle();
    args.putSerializable("argUser", user);
    args.putSerializable("argRun", run);
    args.putSerializable("argRunHistory", runHistory);
    args.putInt("argPage", page);
    args.putInt("position", position);
    args.putInt("treadrizeRTime", treadrizeRTime);
    args.putIntegerArrayList("treadrizeRunTypeOriginal", treadrizeRunTypeOriginal);
    args.putInt("reTreaderizeCount", reTreaderizeCount);
    args.putSerializable("argVoicesArrayList", voiceArrayList);
    fragment.setArguments(args);
    // Clearing the shared bundle keeps a freshly built card from restoring an older card's page
    // and position in its first onResume.
    stateBundle = null;
    return fragment;
}

/**
 * Loads preferences, the ViewModel and the transitions, then copies the arguments in. It ends by
 * writing this card's state into the shared static bundle and claiming it.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Application Preferences
    sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
    prefEditor = sharedPrefs.edit();
    sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

    // Scoped to this fragment, so it survives configuration changes. Its initialized flag tells
    // onCreate whether the arguments have already been copied in.
    viewModel = ViewModelProviders.of(this).get(RunFragmentViewModel.class);
    // The owner's account alone may publish a run as a default run
    setHasOptionsMenu(Utils.isPelteRa());


    this.context = getContext();
    // Framework transitions need API 21, so older devices get plain fragment swaps without slide,
    // fade or shared-element motion.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_bottom));
        setExitTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.fade));
        setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.fade));
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
        setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
    }

    if (getArguments() != null) {
        // Only the first creation copies the arguments into the ViewModel. A recreated fragment
        // therefore keeps unsaved segment changes in viewModel.run instead of reverting to the
        // argument run.
        if (!viewModel.initialized) {
            viewModel.user = (User) getArguments().getSerializable("argUser");
            viewModel.originalRun = (Run) getArguments().getSerializable("argRun");

            // run is deserialized and copied separately, so segment changes never touch
            // originalRun, and isRunTheSame can compare the two.
            viewModel.run = Run.copy((Run) getArguments().getSerializable("argRun"));
            viewModel.runHistory = (RunHistory) getArguments().getSerializable("argRunHistory");
            viewModel.voiceArrayList = (ArrayList) getArguments().getSerializable("argVoicesArrayList");
        }
        // These plain fields are not held in the ViewModel, so they are reread from the arguments
        // on every creation.
        page = getArguments().getInt("argPage");
        position = getArguments().getInt("position");
        treadrizeRTime = getArguments().getInt("treadrizeRTime");
        treadrizeRunTypeOriginal = getArguments().getIntegerArrayList("treadrizeRunTypeOriginal");
        reTreaderizeCount = getArguments().getInt("reTreaderizeCount");
    }

    // Seeds the shared static bundle with this card's page, position and editing flag, and marks
    // it as this instance's own through ownStateBundle.
    stateBundle = new Bundle();
    ownStateBundle = stateBundle;
    stateBundle.putSerializable("argPage", page);
    stateBundle.putSerializable("runPosition", position);
    stateBundle.putBoolean("isAfterEditing", isAfterEditing);
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Restores the flags written by onSaveInstanceState. onViewCreated has already run setup at
    // this point, so editRunAdapter exists when it is refreshed here.
    if (savedInstanceState != null) {
        isFragmentActive = savedInstanceState.getBoolean("isFragmentActive");
        isAfterEditing = savedInstanceState.getBoolean("isAfterEditing");
        editRunAdapter.notifyDataSetChanged();
    }
}

@Override
public void onSaveInstanceState(@NonNull Bundle outState) {
    // Drops anything already in outState before writing the two flags; super then adds the
    // fragment's own saved state on top.
    outState.clear();
    outState.putBoolean("isFragmentActive", isFragmentActive);
    outState.putBoolean("isAfterEditing", isAfterEditing);
    super.onSaveInstanceState(outState);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
// Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_run, container, false);
    // listener is assigned in onAttach, which runs before onCreateView, so the host hears that the
    // page loaded before setup binds any views.
    listener.onPageFullyLoaded();
    return rootView;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setup reads the ViewModel filled in onCreate. initialized is set only after setup, so a
    // later recreation skips copying the arguments again.
    setup();
    viewModel.initialized = true;

}

@Override
public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    // Reached only when onCreate enabled the options menu.
    inflater.inflate(R.menu.menu_run, menu);
}

@Override
public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.publishDefault_item) {
        // Publishes a flagged copy, so the card's own run stays non-default. MainActivity receives
        // the database callbacks.
        Run defaultRun = Run.copy(viewModel.run);
        defaultRun.setDefaultRun(true);
        new TreadrDatabase(getActivity(), (MainActivity) getActivity()).saveRunToDefault(defaultRun);
        return true;
    }
    return super.onOptionsItemSelected(item);
}

/**
 * Starts an asynchronous Firestore read of collectionMaster/settings and, on success, overwrites
 * the three free-tier limits. Each field is read as a Long and narrowed to int. A missing field
 * unboxes null and throws NullPointerException, which is caught: limits assigned before that field
 * keep their new values and the rest stay as they were. Nothing waits for the result.
 */
private void getFreeRunQty() {
    try {
        FirebaseFirestore.getInstance().document("collectionMaster/settings").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read shows no message and keeps the current limits.
                if (task.isSuccessful()) {
                    try {
                        DocumentSnapshot snapshot = task.getResult();
                        if (snapshot.exists()) {
                            freeRunQty = (int) (long) snapshot.get("freeRunQty");
                            reTreadRizeInterstitialQty = (int) (long) snapshot.get("reTreadRizeInterstitialQty");
                            freeTreadRizeQty = (int) (long) snapshot.get("freeTreadRizeQty");
                            Log.d(TAG, "onComplete: freeRunQty: " + freeRunQty);
                            Log.d(TAG, "onComplete: reTreadRizeInterstitialQty: " + reTreadRizeInterstitialQty);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    } catch (NullPointerException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Binds the whole card. It is called from onViewCreated and again from onResume after editing, and
 * setOnClickListener replaces earlier click listeners rather than stacking them. Order matters
 * here: SocialMedia is built before the like, comment and fav states are read; the Save checks run
 * in sequence and the last one wins; transition names are assigned at the end.
 */
private void setup() {
    // Fire-and-forget; the limits change whenever Firestore answers.
    getFreeRunQty();
    constraintLayout = rootView.findViewById(R.id.top_constraintLayout);
    Utils.setHaptic(constraintLayout);

    animateLayout = rootView.findViewById(R.id.animate_constraintLayout);
    // The measured height is 0 until layout has happened, so this waits for the first global
    // layout and then removes itself, which makes it run once per setup.
    animateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            animateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            animationLayoutHeight = animateLayout.getMeasuredHeight();
            setSmallestHeight(animateLayout);
        }
    });
    divider = rootView.findViewById(R.id.divider_imageView);
    historyConstraintLayout = rootView.findViewById(R.id.history_constraintLayout);
    divider2 = rootView.findViewById(R.id.divider2_imageView);

    dateValueTextView = rootView.findViewById(R.id.dateValue_textView);
    distanceValueTextView = rootView.findViewById(R.id.distanceValue_textView);
    caloriesValueTextView = rootView.findViewById(R.id.caloriesValue_textView);
    stepsValueTextView = rootView.findViewById(R.id.stepsValue_textView);
    heartRateButton = rootView.findViewById(R.id.heartRate_button);
    blocking1ConstraintLayout = rootView.findViewById(R.id.blocking1_constraintLayout);
    blocking2ConstraintLayout = rootView.findViewById(R.id.blocking2_constraintLayout);
    likeButton = rootView.findViewById(R.id.like_button);
    Utils.setHaptic(likeButton);
    // Enlarges the tap target by the button_touch_padding dimension. The same step is repeated for
    // each small icon button below.
    Utils.expandTouchArea(likeButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    likeTextView = rootView.findViewById(R.id.likes_textView);
    exhaustionButton = rootView.findViewById(R.id.exhaustion_button);
    Utils.setHaptic(exhaustionButton);
    Utils.expandTouchArea(exhaustionButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    commentButton = rootView.findViewById(R.id.comment_button);
    Utils.setHaptic(commentButton);
    Utils.expandTouchArea(commentButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    commentTextView = rootView.findViewById(R.id.comment_textView);
    logoImageView = rootView.findViewById(R.id.logo_imageView);
    shareButton = rootView.findViewById(R.id.share_button);
    Utils.setHaptic(shareButton);
    Utils.expandTouchArea(shareButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    editButton = rootView.findViewById(R.id.edit_button);
    Utils.setHaptic(editButton);
    Utils.expandTouchArea(editButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    reTreadRizeButton = rootView.findViewById(R.id.reTreadrize_button);
    Utils.setHaptic(reTreadRizeButton);
    Utils.expandTouchArea(reTreadRizeButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    saveButton = rootView.findViewById(R.id.save_button);
    Utils.setHaptic(saveButton);
    Utils.expandTouchArea(saveButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    favButton = rootView.findViewById(R.id.fav_button);
    Utils.setHaptic(favButton);
    Utils.expandTouchArea(favButton, context.getResources().getDimension(R.dimen.button_touch_padding));
    runNameTextView = rootView.findViewById(R.id.runName_textView);
    authorTextView = rootView.findViewById(R.id.author_textView);
    authorValueTextView = rootView.findViewById(R.id.authorValue_textView);
    timeTextView = rootView.findViewById(R.id.time_textView);
    timeValueTextView = rootView.findViewById(R.id.timeValue_textView);
    inclineTextView = rootView.findViewById(R.id.incline_textView);
    inclineValueTextView = rootView.findViewById(R.id.inclineValue_textView);
    paceTextView = rootView.findViewById(R.id.pace_textView);
    paceValueTextView = rootView.findViewById(R.id.paceValue_textView);
    hillsTextView = rootView.findViewById(R.id.hills_textView);
    sprintsTextView = rootView.findViewById(R.id.sprints_textView);
    distanceTextView = rootView.findViewById(R.id.distance_textView);
    chart = rootView.findViewById(R.id.runChart_lineChartView);
    createRunRecyclerView = rootView.findViewById(R.id.createRun_recyclerView);

    // SocialMedia receives the original run plus the like, exhaustion, comment and fav views, and
    // handles their state and dialogs. A new instance is built on every setup call.
    viewModel.socialMedia = new SocialMedia(context,
            viewModel.user,
            viewModel.originalRun,
            (MainActivity) getActivity(),
            page,
            likeButton,
            likeTextView,
            exhaustionButton,
            commentButton,
            commentTextView,
            favButton);
    // setMyReview is called before the review-list lookups below, which index the list with
    // getMyReviewPosition.
    viewModel.socialMedia.setRunFragment(this);
    viewModel.socialMedia.setMyReview();

    runNameTextView.setText(viewModel.originalRun.getRunName());
    // Shows the total of viewModel.run, so a card whose segments were changed displays the
    // modified time.
    setTimeTextView(timeValueTextView);

    // Run types are stored as numbers: 1, 2 and 3 light up the hills, sprints and distance labels,
    // and any absent type is dimmed to 20% opacity.
    if (viewModel.originalRun.getTypes().contains(1)) {
        hillsTextView.setAlpha(1);
    } else {
        hillsTextView.setAlpha((float) 0.2);
    }
    if (viewModel.originalRun.getTypes().contains(2)) {
        sprintsTextView.setAlpha(1);
    } else {
        sprintsTextView.setAlpha((float) 0.2);
    }
    if (viewModel.originalRun.getTypes().contains(3)) {
        distanceTextView.setAlpha(1);
    } else {
        distanceTextView.setAlpha((float) 0.2);
    }

    // AUTHOR
    if (!viewModel.originalRun.isShared() || page == Constants.RUN_CARD_MY_RUN) {
        // Unshared runs and My Run cards skip the author row, and only the My Run page also gets
        // an edit button. Shared runs on other pages show the creator's name, which opens that
        // user's dialog.
        if (page == Constants.RUN_CARD_MY_RUN) {
            editButton.setSelected(true);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tells onResume to reload this run from the activity's my-runs list once the
                    // editor returns.
                    isAfterEditing = true;
                    // Commits a per-run flag synchronously. The key is animateChart followed by
                    // the run id, so run id R gives the key animateChartR.
                    prefEditor.putBoolean("animateChart" + viewModel.run.getRunId(), false).commit();
                    // The tag of the first fragment in the manager becomes the back-stack name for
                    // this replace.
                    Fragment parent = ((MainActivity) getActivity()).getSupportFragmentManager().getFragments().get(0);
                    // The editor receives the original run, not the modified copy held in
                    // viewModel.run.
                    EditRunFragment fragment = EditRunFragment.newInstance(((MainActivity) getActivity()).getUser(), viewModel.originalRun, false, position, page, position);
                    // The shared-element pairs use the transition names that setup assigns at its
                    // end. Those names include the run id, page and position, so they match this
                    // card only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((MainActivity) getActivity()).getSupportFragmentManager()
                                .beginTransaction()
                                .addSharedElement(runNameTextView, ViewCompat.getTransitionName(runNameTextView))
                                .addSharedElement(constraintLayout, ViewCompat.getTransitionName(constraintLayout))
                                .addSharedElement(timeTextView, ViewCompat.getTransitionName(timeTextView))
                                .addSharedElement(timeValueTextView, ViewCompat.getTransitionName(timeValueTextView))
                                .addSharedElement(inclineTextView, ViewCompat.getTransitionName(inclineTextView))
                                .addSharedElement(inclineValueTextView, ViewCompat.getTransitionName(inclineValueTextView))
                                .addSharedElement(paceTextView, ViewCompat.getTransitionName(paceTextView))
                                .addSharedElement(paceValueTextView, ViewCompat.getTransitionName(paceValueTextView))
                                .addSharedElement(chart, ViewCompat.getTransitionName(chart))
                                .addSharedElement(hillsTextView, ViewCompat.getTransitionName(hillsTextView))
                                .addSharedElement(sprintsTextView, ViewCompat.getTransitionName(sprintsTextView))
                                .addSharedElement(distanceTextView, ViewCompat.getTransitionName(distanceTextView))
                                .addSharedElement(divider, ViewCompat.getTransitionName(divider))
                                .addSharedElement(blocking1ConstraintLayout, ViewCompat.getTransitionName(blocking1ConstraintLayout))
                                .addSharedElement(blocking2ConstraintLayout, ViewCompat.getTransitionName(blocking2ConstraintLayout))
                                .addSharedElement(likeButton, ViewCompat.getTransitionName(likeButton))
                                .addSharedElement(likeTextView, ViewCompat.getTransitionName(likeTextView))
                                .addSharedElement(exhaustionButton, ViewCompat.getTransitionName(exhaustionButton))
                                .addSharedElement(commentButton, ViewCompat.getTransitionName(commentButton))
                                .addSharedElement(commentTextView, ViewCompat.getTransitionName(commentTextView))
                                .addSharedElement(editButton, ViewCompat.getTransitionName(editButton))
                                .addSharedElement(saveButton, ViewCompat.getTransitionName(saveButton))
                                .addSharedElement(favButton, ViewCompat.getTransitionName(favButton))
                                .addToBackStack(parent.getTag())
                                .replace(R.id.main_container, fragment)
                                .commit();
                    } else {
                        ((MainActivity) getActivity()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container, fragment)
                                .addToBackStack(parent.getTag())
                                .commit();
                    }
                    ((MainActivity) getActivity()).setCurrentPage(MainActivity.PAGE_EDIT_RUN);
                    (((MainActivity) getActivity())).animateNavBar(true);
                }
            });
        }
    } else {
        authorTextView.setText(getString(R.string.author_));
        authorTextView.setVisibility(View.VISIBLE);
        authorValueTextView.setVisibility(View.VISIBLE);
        authorValueTextView.setText(viewModel.originalRun.getCreatorName());
        Utils.setHaptic(authorValueTextView);
        authorValueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayUserDialog(getActivity(), viewModel.originalRun.getCreatorUserId());
            }
        });
    }


    // History cards show recorded stats only when the history entry belongs to this run, compared
    // by run id.
    if (page == Constants.PAGE_HISTORY_FRAGMENT) {
        if (viewModel.runHistory != null) {
            if (viewModel.runHistory.getRunId().equals(viewModel.run.getRunId())) {
                historyConstraintLayout.setVisibility(View.VISIBLE);

                dateValueTextView.setText(Utils.getDateWithTime(context, viewModel.runHistory.getDate()));
                // distancePref picks the distance unit passed to Utils.getDistance and defaults to
                // true when unset.
                distanceValueTextView.setText(Utils.getDistance(getActivity(), viewModel.runHistory.getDistance(), sharedPrefs.getBoolean("distancePref", true)));
                caloriesValueTextView.setText(Utils.getFormatedNumber(Utils.roundNumber(viewModel.runHistory.getCaloriesBurned(), 0)));
                stepsValueTextView.setText(Utils.getFormatedNumber(viewModel.runHistory.getSteps()));
                heartRateButton.setVisibility(View.VISIBLE);
                Utils.setHaptic(heartRateButton);
                heartRateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's chart, average and min/max labels expect at least one
                        // sample, so an empty or missing list only shows a snackbar.
                        if (viewModel.runHistory.getHeartRateList() != null && viewModel.runHistory.getHeartRateList().size() > 0) {
                            displayHeartRateDialog();
                        } else {
                            Utils.snackbar(getActivity(), getString(R.string.no_heart_rate_info));
                        }
                    }
                });
                // Starts the endless pulse on the heart-rate button.
                animateHeartBeat();

                // Copies recorded segment statuses onto the run's segments by index. If the
                // history has more statuses than the run has segments, the
                // IndexOutOfBoundsException ends the copy after the last matching index and is
                // only logged.
                try {
                    for (int i = 0; i < viewModel.runHistory.getSegmentStatusList().size(); i++) {
                        (viewModel.run.getRunSegmentList().get(i)).setStatus(viewModel.runHistory.getSegmentStatusList().get(i));
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Only history cards get a share button.
                shareButton.setSelected(true);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "shareButton onClick: ");
                        // Hide the blocking2Layout and show the logo while the card image is captured
                        blocking2ConstraintLayout.setVisibility(View.GONE);
                        logoImageView.setVisibility(View.VISIBLE);
                        // The capture must happen after the next layout pass so that the hidden
                        // blocking layout and the visible logo are part of the image. The listener
                        // removes itself, so one tap shares once.
                        constraintLayout.invalidate();
                        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                constraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Utils.saveBitmap renders the card layout into the shared image,
                                // and the share text ends with a fixed hashtag.
                                SocialMediaShare socialMediaShare = new SocialMediaShare(getResources().getString(R.string.check_out_treadr), getResources().getString(R.string.check_out_this_workout) + " #RunWithTreadR", null, null, Utils.saveBitmap(getContext(), constraintLayout));
                                new Utils.ShareTask(getActivity()).execute(socialMediaShare);
                                // Restores the card's normal look once the share task has been
                                // started.
                                logoImageView.setVisibility(View.GONE);
                                blocking2ConstraintLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }
    } else {
        // On every page other than history, each segment is shown in the normal status.
        for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
            runSegment.setStatus(Constants.RUN_STATUS_NORMAL);
        }
    }


    // Tints the like button when the current user's review in the original run is a like.
    if ((viewModel.originalRun.getReviewList().get(viewModel.socialMedia.getMyReviewPosition())).isLike()) {
        likeButton.setColorFilter(context.getResources().getColor(R.color.ratingSelected));
    }


    likeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // toggleLikeButton is passed the current like state; SocialMedia handles the rest.
            if (viewModel.originalRun.getReviewList().get(viewModel.socialMedia.getMyReviewPosition()) != null) {
                viewModel.socialMedia.toggleLikeButton(viewModel.originalRun.getReviewList().get(viewModel.socialMedia.getMyReviewPosition()).isLike());
            }
        }
    });
    // A count of zero or less shows blank rather than 0; the same rule applies to comments below.
    if (viewModel.socialMedia.getLikeQty() <= 0) {
        likeTextView.setText("");
    } else {
        likeTextView.setText(Utils.getFormatedNumber(viewModel.socialMedia.getLikeQty()));
    }

    viewModel.socialMedia.setExhaustionIcon();
    exhaustionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewModel.socialMedia.displayExhaustionDialog(v);
        }
    });


    commentButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewModel.socialMedia.displayCommentsDialog();
        }
    });
    if (viewModel.socialMedia.getCommentQty() <= 0) {
        commentTextView.setText("");
    } else {
        commentTextView.setText(Utils.getFormatedNumber(viewModel.socialMedia.getCommentQty()));
    }

    try {
        // Selected only when the current user's review has a non-empty comment. The size check and
        // the catch blocks cover a user with no review entry at that index; any exception leaves
        // the button's state unchanged.
        if (viewModel.run.getReviewList().size() > viewModel.socialMedia.getMyReviewPosition()) {
            if (viewModel.run.getReviewList().get(viewModel.socialMedia.getMyReviewPosition()).getComment() != null && viewModel.originalRun.getReviewList().get(viewModel.socialMedia.getMyReviewPosition()).getComment().length() > 0) {
                commentButton.setSelected(true);
            } else {
                commentButton.setSelected(false);
            }
        } else {
            commentButton.setSelected(false);
        }
    } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }

    if (viewModel.socialMedia.isInFav()) {
        favButton.setSelected(true);
    } else {
        favButton.setSelected(false);
    }
    favButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // SocialMedia is given action code 3 and then asked to fetch the updated run; what the
            // fav button does happens there.
            viewModel.socialMedia.setCurrentAction(3);
            viewModel.socialMedia.getUpdatedRun();
        }
    });

    // Hidden by default; only the TreadRize branch below shows it.
    reTreadRizeButton.setVisibility(View.GONE);
    saveButton.setSelected(false);
    // A freshly recorded history run that the user has not saved yet starts with Save enabled,
    // although the creator check later in setup decides the final state.
    if (viewModel.runHistory != null && viewModel.runHistory.isNewRun() && !viewModel.user.getMyRunsList().contains(viewModel.run.getRunId())) {
        Log.d(TAG, "isNewRun:  enabled");
        saveButton.setSelected(true);
    }
    saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A selected Save button means there is something new to store; an unselected one only
            // shows a snackbar.
            if (saveButton.isSelected()) {
                Run newRun = Run.copy(viewModel.run);
                // A run that came from a new-run history keeps its id. Any other save gets a fresh
                // id, so the stored copy is a separate run from the one it was based on.
                if (viewModel.runHistory == null || !viewModel.runHistory.isNewRun()) {
                    newRun.setRunId(Utils.createRunId());
                }
                // The saved copy starts without reviews, belongs to the current user, and is
                // private and non-default.
                newRun.getReviewList().clear();
                newRun.setCreatorName(viewModel.user.getDisplayName());
                newRun.setCreatorUserId(viewModel.user.getUserId());
                newRun.setShared(false);
                newRun.setDefaultRun(false);
                // Updates the user's run ids and the activity's run list locally before the
                // asynchronous write; onSavedToDatabase then shows the confirmation.
                viewModel.user.addToMyRuns(newRun.getRunId());
                ((MainActivity) getActivity()).getMyRunsArrayList().add(newRun);
                new TreadrDatabase(getActivity(), RunFragment.this).saveRunToRuns(newRun, true, viewModel.user);
                // Deselecting stops a second tap from saving the same copy again.
                saveButton.setSelected(false);
            } else {
                Utils.snackbar(getActivity(), RunFragment.this.getString(R.string.run_must_be_adjusted));
            }
        }
    });


    // TreadRize results can be regenerated and are treated as unsaved new runs.
    if (page == Constants.PAGE_TREADRIZE) {
        reTreadRizeButton.setSelected(true);
        reTreadRizeButton.setVisibility(View.VISIBLE);
        reTreadRizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If user is not premium, display upgrade screen
                if (!viewModel.user.isPremiumUser() && (viewModel.user.isPremiumUser() || viewModel.user.getTreadrizeQty() > freeTreadRizeQty)) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("actionDisplayTreadRizeUpgrade");
                    context.startActivity(intent);
                } else if (!viewModel.user.isPremiumUser() && reTreaderizeCount >= reTreadRizeInterstitialQty) {
                    // Check to see if we have the number of re-treaderizes to show ad
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        // Example with reTreadRizeInterstitialQty 2 and a count starting at 0: two
                        // taps re-run directly (count becomes 1, then 2), the third shows the ad
                        // and resets the count to 0, and closing the ad calls reTreaderize, which
                        // makes it 1.
                        interstitialAd.show();
                        reTreaderizeCount = 0;
                    } else {
                        Log.d(TAG, "onClick: interstitialAd not loaded");
                        // Without a loaded ad the run is rebuilt anyway, and the count keeps
                        // rising until an ad is ready.
                        reTreaderize();
                    }
                } else {
                    reTreaderize();
                }
            }
        });
        // TreadRize results start with Save on, but the creator check after this block sets the
        // final state.
        saveButton.setSelected(true);
        // Fav is hidden for a TreadRize run that is not yet among the user's runs.
        if (viewModel.user != null && !viewModel.user.getMyRunsList().contains(viewModel.run.getRunId())) {
            favButton.setVisibility(View.GONE);
        }
        // Load ad on initial creation
        if (viewModel.user != null && !viewModel.user.isPremiumUser()) {
            // Non-premium users get an interstitial loaded up front. onAdClosed continues the
            // re-TreadRize and loads the next ad, and onResume reloads one if it is not ready.
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    reTreaderize();
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    try {
        // This runs after all the earlier Save checks and overrides them: Save is on only when
        // this user created the run and it is not yet in My Runs. A null creator id or user falls
        // into the catch and turns Save off.
        if (!viewModel.run.getCreatorUserId().equals(viewModel.user.getUserId()) || viewModel.user.getMyRunsList().contains(viewModel.run.getRunId())) {
            saveButton.setSelected(false);
        } else {
            saveButton.setSelected(true);
        }
    } catch (NullPointerException e) {
        e.printStackTrace();
        saveButton.setSelected(false);
    } catch (Exception e) {
        e.printStackTrace();
        saveButton.setSelected(false);
    }

    // Draws the mini chart from viewModel.run's segments.
    loadChart();

    // The adapter is handed the run's live segment list, the same list that addSegmentDialog and
    // copyRunSegment change before notifying it.
    editRunAdapter = new EditRunAdapter(getContext(), viewModel.user, viewModel.run.getRunSegmentList(), RunFragment.this, isFragmentActive);
    itemTouchHelper = new ItemTouchHelper(new EditRunViewHolder.EditRunCallback(getActivity(), editRunAdapter));

    // requestDrag starts drags through the itemTouchHelper field, so the field must hold the
    // helper attached to this RecyclerView.
    EditRunViewHolder.EditRunCallback callback = new EditRunViewHolder.EditRunCallback(getActivity(), editRunAdapter);
    itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(createRunRecyclerView);
    createRunRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    createRunRecyclerView.setAdapter(editRunAdapter);
    editRunAdapter.notifyDataSetChanged();


    startButton = rootView.findViewById(R.id.start_button);
    Utils.setHaptic(startButton);
    startButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A run needs at least one segment to start.
            if (viewModel.run.getRunSegmentList().size() > 0) {
                // Premium users always pass this check. Others pass while their run count is at
                // most freeRunQty: with a limit of 5, a count of 5 starts the run, while 6 opens
                // the upgrade dialog.
                if ((viewModel.user != null && viewModel.user.isPremiumUser()) || viewModel.user.getRunQty() <= freeRunQty) {
                    displayStepCounterReminder();
                } else {
                    // Show dialog asking to upgrade
                    displayUpgradeDialog();
                }
            } else {
                Utils.snackbar(getActivity(), getString(R.string.no_segments_in_workout));
            }
        }
    });
    adjustButton = rootView.findViewById(R.id.adjust_button);
    Utils.setHaptic(adjustButton);
    adjustButton.setOnClickListener(new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            displayAdjustDialog();
        }
    });

    // Each name combines a prefix, the original run id, page and position; for example, run id R
    // on page 2 at position 5 gives runNameR_2_5, so cards of the same run stay distinct.
    // startButton alone uses a fixed name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        constraintLayout.setTransitionName("mainCardLayout" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        divider.setTransitionName("divider" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        historyConstraintLayout.setTransitionName("historyConstraintLayout" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        divider2.setTransitionName("divider2" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        dateValueTextView.setTransitionName("dateValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        blocking1ConstraintLayout.setTransitionName("blocking1Layout" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        blocking2ConstraintLayout.setTransitionName("blocking2Layout" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        likeButton.setTransitionName("likeButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        likeTextView.setTransitionName("likeValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        exhaustionButton.setTransitionName("exhaustionButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        commentButton.setTransitionName("commentButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        commentTextView.setTransitionName("commentValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        editButton.setTransitionName("editButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        saveButton.setTransitionName("saveButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        favButton.setTransitionName("favButton" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        runNameTextView.setTransitionName("runName" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        authorTextView.setTransitionName("author" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        authorValueTextView.setTransitionName("authorValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        timeTextView.setTransitionName("time" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        timeValueTextView.setTransitionName("timeValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        inclineTextView.setTransitionName("incline" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        inclineValueTextView.setTransitionName("inclineValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        paceTextView.setTransitionName("pace" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        paceValueTextView.setTransitionName("paceValue" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        chart.setTransitionName("runChart" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        hillsTextView.setTransitionName("hills" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        sprintsTextView.setTransitionName("sprints" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        distanceTextView.setTransitionName("distance" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        createRunRecyclerView.setTransitionName("runRecyclerView" + viewModel.originalRun.getRunId() + "_" + page + "_" + position);
        startButton.setTransitionName("startButton");
    }
}

/**
 * Counts the tap first, then builds a TreadRizeCreator from the stored TreadRize time and original
 * run types with the new count. MainActivity is passed both as the activity and as the listener;
 * nothing is built when the types are missing.
 */
private void reTreaderize() {
    reTreaderizeCount++;
    if (treadrizeRunTypeOriginal != null) {
        new TreadRizeCreator((MainActivity) getActivity(), treadrizeRTime, treadrizeRunTypeOriginal, (MainActivity) getActivity(), true, reTreaderizeCount);
    }
}

/**
 * First step of the start flow. When popupStepCounterReminder is on (the default), it shows the
 * reminder and moves to the trainer-voice step on OK; when it is off, it goes straight there. With
 * no activity, or if building the dialog throws, the flow stops silently.
 */
public void displayStepCounterReminder() {
    if (sharedPrefs.getBoolean("popupStepCounterReminder", true)) {
        if (getActivity() != null) {
            try {
                // The full-screen style with a transparent window background lets the layout draw
                // its own card; the other dialogs here use the same setup.
                final Dialog stepCounterDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
                stepCounterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                stepCounterDialog.setCancelable(true);
                stepCounterDialog.setContentView(R.layout.dialog_step_counter_reminder);

                Button okButton = stepCounterDialog.findViewById(R.id.ok_button);
                Utils.setHaptic(okButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepCounterDialog.dismiss();
                        displayTrainerVoiceDialog();
                    }
                });
                stepCounterDialog.show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } else {
        displayTrainerVoiceDialog();
    }
}

/**
 * Second step of the start flow. It asks which trainer voice to use only when both
 * trainerVoiceAudio and popupAskWhoRunWith are on, and otherwise starts the run directly. OK
 * dismisses the dialog and calls startRunIntent, while cancelling it ends the flow without a run.
 */
private void displayTrainerVoiceDialog() {
    if (sharedPrefs.getBoolean("trainerVoiceAudio", true) && sharedPrefs.getBoolean("popupAskWhoRunWith", true)) {
        if (getActivity() != null) {
            try {
                final Dialog trainerVoiceDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
                trainerVoiceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                trainerVoiceDialog.setCancelable(true);
                trainerVoiceDialog.setContentView(R.layout.dialog_ask_who_train_with);

                // Kept in fields so updateForPrefListener can clear them when another voice is
                // selected.
                defaultMaleRadio = trainerVoiceDialog.findViewById(R.id.defaultMale_radio);
                defaultFemaleRadio = trainerVoiceDialog.findViewById(R.id.defaultFemale_radio);

                // Built anew for each dialog and kept in a field so that preference changes and
                // purchases can refresh it. playSample checks its playing flag, so a sample does
                // not start while another is playing.
                voicesAdapter = new VoicesAdapter(getActivity(), viewModel.user, viewModel.voiceArrayList, RunFragment.this);

                defaultMaleRadio.setChecked(sharedPrefs.getInt("trainerVoiceSelection", 0) == 0);
                // A touch listener stands in for normal clicks, and returning true consumes every
                // event, so the radio changes only through this code. On finger-up it checks this
                // radio, unchecks the other, stores selection 0 and clears the additional-voice
                // selection.
                defaultMaleRadio.setOnTouchListener(new View.OnTouchListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!defaultMaleRadio.isChecked()) {
                                defaultMaleRadio.setChecked(true);
                                defaultFemaleRadio.setChecked(false);
                                prefEditor.putInt("trainerVoiceSelection", 0).commit();
                                prefEditor.putString("trainerVoiceAdditionalSelection", "").commit();
                            }
                            // Haptic feedback fires on each release, even when the radio was
                            // already checked.
                            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        return true;
                    }
                });
                final ImageButton defaultMalePlayButton = trainerVoiceDialog.findViewById(R.id.defaultMale_playButton);
                Utils.setHaptic(defaultMalePlayButton);
                defaultMalePlayButton.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        playSample(0, defaultMalePlayButton, voicesAdapter);
                    }
                });

                // Same pattern for the female radio, storing selection 1.
                defaultFemaleRadio.setChecked(sharedPrefs.getInt("trainerVoiceSelection", 0) == 1);
                defaultFemaleRadio.setOnTouchListener(new View.OnTouchListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!defaultFemaleRadio.isChecked()) {
                                defaultFemaleRadio.setChecked(true);
                                defaultMaleRadio.setChecked(false);
                                prefEditor.putInt("trainerVoiceSelection", 1).commit();
                                prefEditor.putString("trainerVoiceAdditionalSelection", "").commit();
                            }
                            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        return true;
                    }
                });
                final ImageButton defaultFemalePlayButton = trainerVoiceDialog.findViewById(R.id.defaultFemale_playButton);
                Utils.setHaptic(defaultFemalePlayButton);
                defaultFemalePlayButton.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        playSample(1, defaultFemalePlayButton, voicesAdapter);
                    }
                });

                RecyclerView additionalVoicesRecyclerView = trainerVoiceDialog.findViewById(R.id.additionalVoices_recyclerView);
                // With fewer than 4 voices the list wraps its content; a longer list keeps the
                // layout's own height and scrolls.
                if (viewModel.voiceArrayList.size() < 4) {
                    ViewGroup.LayoutParams params = additionalVoicesRecyclerView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    additionalVoicesRecyclerView.setLayoutParams(params);
                }
                additionalVoicesRecyclerView.setNestedScrollingEnabled(true);
                additionalVoicesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                additionalVoicesRecyclerView.setAdapter(voicesAdapter);

                Button okButton = trainerVoiceDialog.findViewById(R.id.ok_button);
                Utils.setHaptic(okButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then runs the last step, which fades the card and
                        // launches RunActivity.
                        trainerVoiceDialog.dismiss();
                        startRunIntent();
                    }
                });
                trainerVoiceDialog.show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } else {
        startRunIntent();
    }
}

/**
 * Plays one default voice sample unless the adapter reports one already playing. The stored sample
 * number for each voice alternates: any stored value other than 86, including the default 85,
 * yields 86, and a stored 86 yields 85, so successive male plays use 86, 85, 86. Volume is
 * trainerVoiceVolume divided by 100, so 80 gives 0.8 on both channels.
 */
private void playSample(int voiceType, final ImageButton imageButton, final VoicesAdapter voicesAdapter) {
    if (!voicesAdapter.isPlaying()) {
        voicesAdapter.setPlaying(true);
        // Alternate between the two sample files on every play
        int sampleFile = 85;
        // Any other voiceType keeps 85 and stores nothing.
        switch (voiceType) {
            case 0:
                if (sharedPrefs.getInt("voiceSampleFileMale", 85) != 86) {
                    sampleFile = 86;
                }
                prefEditor.putInt("voiceSampleFileMale", sampleFile).commit();
                break;
            case 1:
                if (sharedPrefs.getInt("voiceSampleFileFemale", 85) != 86) {
                    sampleFile = 86;
                }
                prefEditor.putInt("voiceSampleFileFemale", sampleFile).commit();
                break;
        }
        // TrainerVoice is used here only to look up the sample passed to MediaPlayer.create.
        TrainerVoice trainerVoice = new TrainerVoice(getActivity(), null, viewModel.user, false);

        final MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), trainerVoice.getDefaultSample(voiceType, sampleFile));
        float volume = sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT) / 100.0f;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (imageButton != null) {
                    imageButton.setEnabled(false);
                    imageButton.setSelected(true);
                }
                mp.start();
            }
        });
        // Completion re-enables the button, releases the player and clears the adapter's playing
        // flag. Without setPlaying(false), the guard at the top would block every later sample
        // from this dialog.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (imageButton != null) {
                    imageButton.setEnabled(true);
                    imageButton.setSelected(false);
                }
                mediaPlayer.release();
                voicesAdapter.setPlaying(false);
            }
        });
    }
}

/**
 * Entry point for a voice purchase. It builds a new BillingClient with pending purchases enabled
 * and this fragment as the purchase listener, connects, and on an OK setup asks getSkus to find
 * the voice's product. A failed setup is only logged.
 */
private void getVoiceSkus(final Voice voice) {
    Log.d(TAG, "getVoiceSkus: ");
    billingClient = BillingClient.newBuilder(getActivity())
            .enablePendingPurchases().setListener(this).build();
    billingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                getSkus(voice);
            } else {
                Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected()");
        }
    });

}

/**
 * Queries details for every voice's SKU as in-app products in one request, then starts the
 * purchase flow for the entry whose SKU equals the requested voice's. If several entries match,
 * the last one wins; no match or an empty list does nothing.
 */
private void getSkus(final Voice voice) {
    startServiceConnectionIfNeeded(new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "getSkus: ");
            List<String> skuList = new ArrayList<>();
            // The query covers the whole voice list, not just the requested voice; the match is
            // picked from the results.
            for (Voice voiceItem : viewModel.voiceArrayList) {
                skuList.add(voiceItem.getSku());
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse: skuDetailsList.size(): " + skuDetailsList.size());
                    if (skuDetailsList.size() > 0) {
                        SkuDetails foundSkuDetails = null;
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (voice.getSku().equals(skuDetails.getSku())) {
                                foundSkuDetails = skuDetails;
                            }
                        }
                        if (foundSkuDetails != null) {
                            startPurchaseFlow(foundSkuDetails);
                        }
                    }
                }
            });
        }
    });
}

/**
 * Runs the task at once when the client is connected. Otherwise it reconnects first and runs the
 * task only on an OK setup; a failed reconnect shows a snackbar and drops the task.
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
                    Log.d(TAG, "onBillingSetupFinished() success response: " + billingResult.getResponseCode());
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    Log.d(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    Utils.snackbar(getActivity(), getString(R.string.problem_connecting_google));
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
 * Receives the result of launchBillingFlow. Only an OK result with a purchase list is processed.
 * The named error codes are only logged, and any unlisted code shows the connection-problem
 * snackbar while the fragment still has an activity.
 */
@Override
public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    Log.d(TAG, "onPurchasesUpdated: purchases: ");

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        Log.d(TAG, "onPurchasesUpdated: purchase SUCCESSFUL!");
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        Log.d(TAG, "onPurchasesUpdated: USER_CANCELED");
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
        Log.d(TAG, "onPurchasesUpdated: DEVELOPER_ERROR");
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
        Log.d(TAG, "onPurchasesUpdated: BILLING_UNAVAILABLE");
    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        Log.d(TAG, "onPurchasesUpdated: ITEM_ALREADY_OWNED");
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
        if (getActivity() != null) {
            Utils.snackbar(getActivity(), getString(R.string.problem_connecting_google));
        }
    }
}

/**
 * Acts only on purchases in the PURCHASED state; pending ones are ignored. It logs an analytics
 * event named after the SKU, marks matching voices as purchased, records the purchase on the user
 * and saves it, consumes it if not yet acknowledged, then refreshes the voice list and starts
 * downloading voices.
 */
private void handlePurchase(Purchase purchase) {
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        Bundle bundle = new Bundle();

        FirebaseAnalytics.getInstance(getContext()).logEvent("handlePurchase_" + purchase.getSku(), bundle);

        for (Voice voice : viewModel.voiceArrayList) {
            // A sale SKU maps to its regular voice by dropping _sale, so voice_a_sale marks
            // voice_a; a regular SKU matches itself unchanged.
            if (voice.getSku().equals(purchase.getSku().replace("_sale", ""))) {
                voice.setPurchased(true);
            }
        }
        // Mirrors the billing purchase into the app's own Purchase record, with 0L as the final
        // argument, before the user's purchases are saved.
        viewModel.user.addToPurchases(new com.peltera.runwithtreadr.data.Purchase(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPackageName(), purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(), purchase.getDeveloperPayload(), purchase.isAutoRenewing(), 0L));
        new TreadrDatabase(getActivity(), null).savePurchasesToDatabase(viewModel.user);
        // Consumption is requested only for purchases not yet acknowledged. A non-OK response
        // shows the connection-problem snackbar; an OK one is only logged.
        if (!purchase.isAcknowledged()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(purchase.getDeveloperPayload())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "onConsumeResponse() success response: SUCCESSFUL:" + billingResult.getResponseCode());
                    } else {
                        Log.d(TAG, "onConsumeResponse() error code: " + billingResult.getResponseCode());
                        Utils.snackbar(getActivity(), getString(R.string.problem_connecting_google));
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
        // Purchases start from the voice list that displayTrainerVoiceDialog shows, and that
        // dialog created voicesAdapter.
        voicesAdapter.notifyDataSetChanged();
        VoiceDownloader voiceDownloader = new VoiceDownloader(getContext());
        // Passes the whole voice list, which now includes the newly purchased voice marked as
        // purchased.
        voiceDownloader.downloadVoices(viewModel.voiceArrayList, false);
    }
}

/**
 * Null details do nothing. Otherwise, once connected, the billing screen opens only when
 * isFeatureSupported for IN_APP_ITEMS_ON_VR reports OK.
 */
public void startPurchaseFlow(final SkuDetails skuDetails) {
    if (skuDetails != null) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startPurchaseFlow: ");
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                if (billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.launchBillingFlow(getActivity(), purchaseParams);
                }
            }
        });
    }
}
//-----------------------------End Google Billing Code-----------------------------------


//----------------On Purchase Listener----------------------------
@Override
public void onPurchaseVoice(Voice voice) {
    // VoicesAdapter callback; each purchase request goes through a newly built billing client.
    getVoiceSkus(voice);
}
//----------------On Purchase Listener----------------------------


private synchronized void updateForPrefListener(String key) {
    // A trainerVoiceSelection of 2 unchecks both default radios, and any change to either voice
    // key refreshes the voice list. The radios and the adapter stay null until the voice dialog
    // has been shown, hence the null checks.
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
    }
}

/**
 * Not cancelable, so the user must pick a button. Cancel logs an event and offers the earn dialog;
 * Upgrade logs an event and opens PremiumActivity with request code 10012, whose result comes back
 * to this fragment.
 */
private void displayUpgradeDialog() {
    final Dialog upgradeDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
    upgradeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    upgradeDialog.setCancelable(false);
    upgradeDialog.setContentView(R.layout.dialog_upgrade);

    Button cancelButton = upgradeDialog.findViewById(R.id.cancel_button);
    Utils.setHaptic(cancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            upgradeDialog.dismiss();
            FirebaseAnalytics.getInstance(getContext()).logEvent("UpgradeDialog_Cancel", new Bundle());
            displayEarnDialog();
        }
    });
    Button upgradeButton = upgradeDialog.findViewById(R.id.upgrade_button);
    Utils.setHaptic(upgradeButton);
    upgradeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            upgradeDialog.dismiss();
            FirebaseAnalytics.getInstance(getContext()).logEvent("UpgradeDialog_Upgrade", new Bundle());
            Intent intent = new Intent(getActivity(), PremiumActivity.class);
            startActivityForResult(intent, 10012);
        }
    });
    upgradeDialog.show();
}

/**
 * Second chance after declining the upgrade. OK logs an event and sends MainActivity an intent
 * with the action displayRewardsVideo; Cancel only logs.
 */
private void displayEarnDialog() {
    if (getActivity() != null) {
        Dialog earnDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
        earnDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        earnDialog.setCancelable(false);
        earnDialog.setContentView(R.layout.dialog_earn);
        Button cancelButton = earnDialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                earnDialog.dismiss();
                FirebaseAnalytics.getInstance(getContext()).logEvent("EarnDialog_Cancel", new Bundle());
            }
        });
        Button okButton = earnDialog.findViewById(R.id.ok_button);
        Utils.setHaptic(okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                earnDialog.dismiss();
                FirebaseAnalytics.getInstance(getContext()).logEvent("EarnDialog_Earn", new Bundle());
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setAction("displayRewardsVideo");
                startActivity(intent);
            }
        });
        earnDialog.show();
    }

}

/**
 * Fills the zone legend from Constants tables indexed by Utils.getHeartRateZone for this user,
 * then draws the chart. Each zone's range runs from its own table value to the next higher one,
 * and the top zone is open-ended.
 */
private void displayHeartRateDialog() {
    final Dialog heartRateDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
    heartRateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    heartRateDialog.setCancelable(true);
    heartRateDialog.setContentView(R.layout.dialog_heart_rate);
    LineChart chart = heartRateDialog.findViewById(R.id.heartRate_chartView);
    TextView averageTextView = heartRateDialog.findViewById(R.id.average_textView);
    TextView minTextView = heartRateDialog.findViewById(R.id.min_textView);
    TextView maxTextView = heartRateDialog.findViewById(R.id.max_textView);
    TextView heartRateTextView = heartRateDialog.findViewById(R.id.heartRateValue_textView);
    // The live readout labels start as an em dash followed by the unit until a value is shown.
    heartRateTextView.setText("\u2014 " + getString(R.string.bpm));
    TextView paceTextView = heartRateDialog.findViewById(R.id.paceValue_textView);
    // The placeholder pace unit follows distancePref.
    paceTextView.setText("\u2014 " + Utils.getSpeedMeasurement(getContext(), sharedPrefs.getBoolean("distancePref", true)));

    int index = Utils.getHeartRateZone(viewModel.user);

    TextView zone100TextView = heartRateDialog.findViewById(R.id.zone100Desc_textView);
    zone100TextView.setText(Constants.HEART_RATE_ZONE_100[index] + " " + getString(R.string.bmp_and_above));
    TextView zone90TextView = heartRateDialog.findViewById(R.id.zone90Desc_textView);
    zone90TextView.setText(Constants.HEART_RATE_ZONE_90[index] + " " + getString(R.string.bpm) + " - " + Constants.HEART_RATE_ZONE_100[index] + " " + getString(R.string.bpm));
    TextView zone80TextView = heartRateDialog.findViewById(R.id.zone80Desc_textView);
    zone80TextView.setText(Constants.HEART_RATE_ZONE_80[index] + " " + getString(R.string.bpm) + " - " + Constants.HEART_RATE_ZONE_90[index] + " " + getString(R.string.bpm));
    TextView zone70TextView = heartRateDialog.findViewById(R.id.zone70Desc_textView);
    zone70TextView.setText(Constants.HEART_RATE_ZONE_70[index] + " " + getString(R.string.bpm) + " - " + Constants.HEART_RATE_ZONE_80[index] + " " + getString(R.string.bpm));
    TextView zone60TextView = heartRateDialog.findViewById(R.id.zone60Desc_textView);
    zone60TextView.setText(Constants.HEART_RATE_ZONE_60[index] + " " + getString(R.string.bpm) + " - " + Constants.HEART_RATE_ZONE_70[index] + " " + getString(R.string.bpm));
    TextView zone50TextView = heartRateDialog.findViewById(R.id.zone50Desc_textView);
    zone50TextView.setText(Constants.HEART_RATE_ZONE_50[index] + " " + getString(R.string.bpm) + " - " + Constants.HEART_RATE_ZONE_60[index] + " " + getString(R.string.bpm));

    loadChart(chart, averageTextView, minTextView, maxTextView);
    Button button = heartRateDialog.findViewById(R.id.close_button);
    Utils.setHaptic(button);
    button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            heartRateDialog.dismiss();
        }
    });
    heartRateDialog.show();
}

/**
 * Builds the dialog chart on two y-axes, with heart rate and the zone bands on the right and pace
 * on the left. Data sets are added in a fixed order (six zone bands, then pace, then heart rate),
 * because the range code at the end reads the last set for the right axis and the second-to-last
 * for the left.
 */
private void loadChart(LineChart chart, TextView averageTextView, TextView minTextView, TextView maxTextView) {
    chart.getDescription().setEnabled(false);
    chart.getLegend().setEnabled(false);
    XAxis xAxis = chart.getXAxis();
    xAxis.setGranularity(1f);
    xAxis.setTextColor(getResources().getColor(R.color.colorOnBackground));
    xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
    xAxis.setTextSize(10f);
    xAxis.setDrawAxisLine(true);
    xAxis.setDrawGridLines(false);
    xAxis.setAxisLineWidth(1f);
    // The x-axis starts at 0 to match the first sample's index.
    xAxis.setAxisMinimum(0f);
    xAxis.setEnabled(true);
    xAxis.setGridColor(getResources().getColor(R.color.colorOnBackground));
    xAxis.setDrawLabels(false);

    YAxis rightAxis = chart.getAxisRight();
    rightAxis.setTextColor(getResources().getColor(R.color.colorSecondary));
    rightAxis.setDrawLabels(true);
    rightAxis.setDrawAxisLine(true);
    rightAxis.setDrawGridLines(false);
    rightAxis.setDrawZeroLine(true);
    rightAxis.setAxisLineWidth(1f);
    rightAxis.setGridColor(getResources().getColor(R.color.colorOnBackground));
    rightAxis.setEnabled(true);
    rightAxis.setDrawLimitLinesBehindData(true);

    YAxis leftAxis = chart.getAxisLeft();
    leftAxis.setTextColor(getResources().getColor(R.color.colorPrimaryVariant));
    leftAxis.setDrawLabels(true);
    leftAxis.setDrawAxisLine(true);
    leftAxis.setDrawGridLines(false);
    leftAxis.setDrawZeroLine(true);
    leftAxis.setAxisMinimum(0f);
    leftAxis.setAxisLineWidth(1f);
    leftAxis.setEnabled(true);


    // The marker shows values for a touched point and is bounded by the chart.
    MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
    mv.setChartView(chart); // For bounds control
    chart.setMarker(mv); // Set the marker to the chart



    int index = Utils.getHeartRateZone(viewModel.user);

    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    // Each band is a flat line at the zone's upper limit, filled down to its lower limit. The top
    // band reaches 300, so it covers everything above zone 100's limit.
    dataSets.add(generateHeartRateZone(Constants.HEART_RATE_ZONE_60[index], Constants.HEART_RATE_ZONE_50[index], getResources().getColor(R.color.heartRateZone1)));
    dataSets.add(generateHeartRateZone(Constants.HEART_RATE_ZONE_70[index], Constants.HEART_RATE_ZONE_60[index], getResources().getColor(R.color.heartRateZone2)));
    dataSets.add(generateHeartRateZone(Constants.HEART_RATE_ZONE_80[index], Constants.HEART_RATE_ZONE_70[index], getResources().getColor(R.color.heartRateZone3)));
    dataSets.add(generateHeartRateZone(Constants.HEART_RATE_ZONE_90[index], Constants.HEART_RATE_ZONE_80[index], getResources().getColor(R.color.heartRateZone4)));
    dataSets.add(generateHeartRateZone(Constants.HEART_RATE_ZONE_100[index], Constants.HEART_RATE_ZONE_90[index], getResources().getColor(R.color.heartRateZone5)));
    dataSets.add(generateHeartRateZone(300, Constants.HEART_RATE_ZONE_100[index], getResources().getColor(R.color.heartRateZone6)));
    // heart rate pace
    dataSets.add(generateHeartRatePaceLineData());
    // heart rate
    dataSets.add(generateHeartRateLineData(averageTextView, minTextView, maxTextView));
    LineData lineData = new LineData(dataSets);
    chart.setData(lineData);

    // set up chart
    chart.setNoDataTextColor(context.getResources().getColor(R.color.colorOnBackground));
    chart.setScaleEnabled(false);
    chart.setDragEnabled(false);

    // Each axis spans its series' range padded by 2, so heart readings of 110 to 160 give a right
    // axis of 108 to 162; the left axis does the same with pace.
    chart.getAxisRight().setAxisMaximum(chart.getLineData().getDataSets().get(chart.getLineData().getDataSets().size() - 1).getYMax() + 2);
    chart.getAxisRight().setAxisMinimum(chart.getLineData().getDataSets().get(chart.getLineData().getDataSets().size() - 1).getYMin() - 2);
    chart.getAxisLeft().setAxisMaximum(chart.getLineData().getDataSets().get(chart.getLineData().getDataSets().size() - 2).getYMax() + 2);
    chart.getAxisLeft().setAxisMinimum(chart.getLineData().getDataSets().get(chart.getLineData().getDataSets().size() - 2).getYMin() - 2);

    chart.invalidate();
}

/**
 * Turns heart-rate samples into points at x equal to the sample index, and writes the average,
 * minimum and maximum into the dialog labels.
 */
private LineDataSet generateHeartRateLineData(TextView averageTextView, TextView minTextView, TextView maxTextView) {
    List<Entry> values = new ArrayList<>();

    float xIndex = 0;
    int totalHeartRate = 0;
    // The float counter doubles as the chart x value and is cast back to int to index the list.
    for (; xIndex < viewModel.runHistory.getHeartRateList().size(); xIndex = xIndex + 1) {
        int heartRate = viewModel.runHistory.getHeartRateList().get((int) xIndex).getHeartRate();
        values.add(new Entry(xIndex, heartRate));
        totalHeartRate += heartRate;
    }

    // Integer division: 120, 131 and 140 sum to 391 and show an average of 130. A total of 0 shows
    // 0 without dividing, which also covers an empty list.
    int averageHeartRate = totalHeartRate;
    if (totalHeartRate > 0) {
        averageHeartRate = totalHeartRate / viewModel.runHistory.getHeartRateList().size();
    }
    averageTextView.setText(getResources().getString(R.string.average) + " " + Utils.getFormatedNumber(averageHeartRate));

    // Starting at 999 and 0 means the first sample replaces both bounds.
    int min = 999;
    int max = 0;

    for (HeartRate heartR : viewModel.runHistory.getHeartRateList()) {
        if (heartR.getHeartRate() > max) {
            max = heartR.getHeartRate();
        }
        if (heartR.getHeartRate() < min) {
            min = heartR.getHeartRate();
        }
    }

    minTextView.setText(getResources().getString(R.string.min) + " " + min);
    maxTextView.setText(getResources().getString(R.string.max) + " " + max);

    LineDataSet d = new LineDataSet(values, "Heart Rate");
    d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    // Heart rate is plotted on the right axis, the same axis as the zone bands, so line and bands
    // line up.
    d.setAxisDependency(YAxis.AxisDependency.RIGHT);
    d.setLineWidth(1f);
    d.setColor(getResources().getColor(R.color.colorSecondary));
    d.setDrawValues(false);
    d.setDrawCircles(false);
    d.setDrawCircleHole(true);
    d.setDrawHorizontalHighlightIndicator(false);
    d.setDrawVerticalHighlightIndicator(false);

    return d;
}

/**
 * Converts each sample's stored pace with Utils.getPaceUserPrefValue, using the runStride
 * preference, the unit preference and the user, and places one point per sample on the left axis.
 * The data set label is never displayed because the legend is disabled.
 */
private LineDataSet generateHeartRatePaceLineData() {
    List<Entry> values = new ArrayList<>();


    float xIndex = 0;
    int stride = sharedPrefs.getInt("runStride", Constants.RUN_STRIDE_DEFAULT);
    for (; xIndex < viewModel.runHistory.getHeartRateList().size(); xIndex = xIndex + 1) {
        boolean isMiles = sharedPrefs.getBoolean("distancePref", true);
        float pace = Utils.getPaceUserPrefValue(stride, viewModel.runHistory.getHeartRateList().get((int) xIndex).getPace(), isMiles, viewModel.user);
        values.add(new Entry(xIndex, pace));
    }

    LineDataSet d = new LineDataSet(values, "Heart Rate");
    d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    d.setAxisDependency(YAxis.AxisDependency.LEFT);
    d.setLineWidth(1f);
    d.setColor(getResources().getColor(R.color.colorPrimaryVariant));
    d.setDrawValues(false);
    d.setDrawCircles(false);
    d.setDrawCircleHole(true);
    d.setDrawHorizontalHighlightIndicator(false);
    d.setDrawVerticalHighlightIndicator(false);

    return d;
}


/**
 * Builds one point per heart-rate sample, all at max, drawn as an invisible zero-width line. The
 * fill formatter fills from that line down to min, so the data set appears as a colored band.
 */
private LineDataSet generateHeartRateZone(float max, float min, int color) {
    List<Entry> values = new ArrayList<>();

    float xIndex = 0;
    for (; xIndex < viewModel.runHistory.getHeartRateList().size(); xIndex = xIndex + 1) {
        values.add(new Entry(xIndex, max));
    }
    LineDataSet d = new LineDataSet(values, "Heart Rate");
    d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    d.setAxisDependency(YAxis.AxisDependency.RIGHT);
    d.setLineWidth(0f);
    d.setColor(getResources().getColor(R.color.transparent));
    d.setDrawValues(false);
    d.setDrawCircles(false);
    d.setDrawCircleHole(false);
    d.setDrawHorizontalHighlightIndicator(false);
    d.setDrawVerticalHighlightIndicator(false);
    d.setDrawFilled(true);
    // min is read inside the anonymous formatter; that is allowed because the parameter is never
    // reassigned.
    d.setFillFormatter(new IFillFormatter() {
        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
            return min;
        }
    });
    d.setFillColor(color);

    return d;
}


/**
 * Lets the user add or remove a fixed amount of time on chosen segments. Work happens on a copy,
 * so selection flags and previews leave the real run alone until Adjust is pressed. The
 * one-element arrays let the listeners share and change the mode and the amount. Errors while
 * building the dialog are caught, and then no dialog is shown.
 */
private void displayAdjustDialog() {
    if (getActivity() != null) {
        try {
            final Run currentRun = Run.copy(viewModel.run);
            currentRun.setDefaultRun(false);
            // The add/remove mode starts from adjustSegmentRef, which defaults to adding.
            final boolean[] isAdding = {sharedPrefs.getBoolean("adjustSegmentRef", true)};
            final double[] time = {0};
            for (RunSegment runSegment : currentRun.getRunSegmentList()) {
                // Deselect all segments in preparation for adjustment
                runSegment.setChecked(false);
            }


            final Dialog adjustDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
            adjustDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            adjustDialog.setCancelable(true);
            adjustDialog.setContentView(R.layout.dialog_adjust_segments);
            final TextView newTimeValue_textView = adjustDialog.findViewById(R.id.newTimeValue_textView);
            final TextView timeValue_textView = adjustDialog.findViewById(R.id.timeValue_textView);
            final RecyclerView adjustSegmentsRecyclerView = adjustDialog.findViewById(R.id.segments_recyclerView);
            // The adapter gets the copy's segments, the preview label and this fragment as its
            // listener.
            final AdjustSegmentAdapter adjustSegmentAdapter = new AdjustSegmentAdapter(getContext(), viewModel.user, currentRun.getRunSegmentList(), newTimeValue_textView, RunFragment.this);
            adjustSegmentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adjustSegmentsRecyclerView.setAdapter(adjustSegmentAdapter);

            final SeekBar timeSeekBar = adjustDialog.findViewById(R.id.time_seekBar);
            Utils.setHaptic(timeSeekBar);
            // Ten steps of 30 seconds: progress 4 means 120 seconds, so the amount ranges from 0
            // to 300 seconds.
            timeSeekBar.setMax(10);
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setCreateRunTimeTextView(timeValue_textView, progress);
                    timeSeekBar.getProgressDrawable().clearColorFilter();
                    timeSeekBar.getThumb().clearColorFilter();
                    timeValue_textView.setTextColor(getResources().getColor(R.color.colorPrimaryVariant));
                    // Progress times 30 seconds, negated in remove mode, so progress 3 while
                    // removing gives -90; progress 0 stays 0 in either mode.
                    time[0] = timeSeekBar.getProgress() * 30.0;
                    if (!isAdding[0] && progress > 0) {
                        // If it's removing time, make sure time number is negative
                        time[0] *= -1;
                    }
                    adjustSegmentAdapter.setTime(time[0]);
                    onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Writes the label once for the initial progress, because the change listener fires
            // only on later changes.
            setCreateRunTimeTextView(timeValue_textView, timeSeekBar.getProgress());

            selectAllCheckBox = adjustDialog.findViewById(R.id.selectAll_CheckBox);
            Utils.setHaptic(selectAllCheckBox);
            // Applies the box's new state to every segment of the copy, then refreshes the preview
            // and the list.
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = selectAllCheckBox.isChecked();
                    Log.d(TAG, "onClick: isChecked: " + isChecked);
                    for (RunSegment runSegment : currentRun.getRunSegmentList()) {
                        runSegment.setChecked(isChecked);
                    }
                    onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);
                    adjustSegmentAdapter.notifyDataSetChanged();
                }
            });

            final MaterialButtonToggleGroup addRemove_ButtonToggleGroup = adjustDialog.findViewById(R.id.addRemove_ButtonToggleGroup);
            Utils.setHaptic(addRemove_ButtonToggleGroup.getChildAt(0));
            Utils.setHaptic(addRemove_ButtonToggleGroup.getChildAt(1));

            // Child 0 acts as Add and child 1 as Remove. Each click forces the sign of the amount
            // to match, and the checked listener below updates the mode flag and the preference.
            addRemove_ButtonToggleGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addRemove_ButtonToggleGroup.check(view.getId());
                    // Make sure time is always a positive number
                    if (time[0] < 0) {
                        time[0] *= -1;
                    }
                    onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);
                }
            });

            addRemove_ButtonToggleGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addRemove_ButtonToggleGroup.check(view.getId());
                    // Make sure time is always a negative number
                    if (time[0] > 0) {
                        time[0] *= -1;
                    }
                    onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);
                }
            });

            // Set before the checked listener is attached, so restoring the saved mode does not
            // rewrite the preference.
            addRemove_ButtonToggleGroup.check(sharedPrefs.getBoolean("adjustSegmentRef", true) ? R.id.add_button : R.id.remove_button);
            addRemove_ButtonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                    // Reads the group's current checked id and acts only when isChecked is true,
                    // so the uncheck event for the previous button does not switch the mode back.
                    switch (addRemove_ButtonToggleGroup.getCheckedButtonId()) {
                        case R.id.add_button:
                            if (isChecked) {
                                prefEditor.putBoolean("adjustSegmentRef", true).commit();
                                isAdding[0] = true;
                            }
                            break;
                        case R.id.remove_button:
                            if (isChecked) {
                                prefEditor.putBoolean("adjustSegmentRef", false).commit();
                                isAdding[0] = false;
                            }
                            break;
                    }
                    onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);
                }
            });
            // Shows the unadjusted total before any interaction, since the amount starts at 0.
            onSetNewTime(currentRun.getRunSegmentList(), newTimeValue_textView, time[0]);

            Button cancelButton = adjustDialog.findViewById(R.id.cancel_button);
            Utils.setHaptic(cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adjustDialog.dismiss();
                }
            });

            Button adjustConfirmButton = adjustDialog.findViewById(R.id.adjust_button);
            Utils.setHaptic(adjustConfirmButton);
            adjustConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Applies the amount only to segments checked in the copy, matching them to
                    // viewModel.run by index because the copy keeps the same order. Removal is
                    // skipped for a segment that would fall below 30 seconds: a 60-second segment
                    // can lose 30 and end at 30, but stays at 60 when 60 is removed.
                    for (int i = 0; i < currentRun.getRunSegmentList().size(); i++) {
                        if (currentRun.getRunSegmentList().get(i).isChecked()) {
                            if (time[0] > 0) {
                                // The amount is a whole multiple of 30, so the int cast loses
                                // nothing.
                                viewModel.run.getRunSegmentList().get(i).setTime(viewModel.run.getRunSegmentList().get(i).getTime() + (int) time[0]);
                            } else if (time[0] < 0) {
                                double absTime = time[0] * -1;
                                if (currentRun.getRunSegmentList().get(i).getTime() - absTime >= 30) {
                                    viewModel.run.getRunSegmentList().get(i).setTime(viewModel.run.getRunSegmentList().get(i).getTime() - (int) absTime);
                                }
                            }
                        }
                    }
                    // The run's total is rebuilt from all segments rather than adjusted by the
                    // difference.
                    int runTime = 0;
                    for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
                        runTime += runSegment.getTime();
                    }
                    viewModel.run.setTime(runTime);
                    // Refreshes the time label, chart and Save state before the segment list is
                    // redrawn.
                    resetRunInformation();
                    editRunAdapter.notifyDataSetChanged();
                    adjustDialog.dismiss();
                }
            });

            adjustDialog.show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}


//Gender picker Voice Adapter

private int getSelectedVoice() {
    // Maps trainerVoiceSelection to a default radio id: 0 gives the male radio, 1 the female
    // radio, and any other value falls back to the male radio.
    int voice;
    switch (sharedPrefs.getInt("trainerVoiceSelection", 0)) {
        case 0:
            voice = R.id.defaultMale_radio;
            break;
        case 1:
            voice = R.id.defaultFemale_radio;
            break;
        default:
            voice = R.id.defaultMale_radio;
            break;
    }
    return voice;
}

/**
 * Last step of the start flow. It fades animateLayout out over 300 ms and launches RunActivity
 * only when the fade ends. The intent carries the user, the modified run, page, position and
 * isRunTheSame, which is forced to false on TreadRize pages. The result goes to the activity under
 * Constants.RESULT_RUN_COMPLETE, not to this fragment.
 */
public void startRunIntent() {
    Log.d(TAG, "startRunIntent: ");
    animateLayout.animate().alpha(0f).setDuration(300L).setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared here so the next onResume's expandLayout fades the card back in.
            isAnimateExpanded = false;
            Intent runIntent = new Intent(getContext(), RunActivity.class);
            runIntent.putExtra("argUser", viewModel.user);
            runIntent.putExtra("argRun", viewModel.run);
            runIntent.putExtra("argPage", page);
            runIntent.putExtra("position", position);
            // A re-treadrized run is never the same
            if (page == Constants.PAGE_TREADRIZE) {
                runIntent.putExtra("isRunTheSame", false);
            } else {
                runIntent.putExtra("isRunTheSame", isRunTheSame());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the first eight pairs are passed to the scene transition; their names were
                // assigned at the end of setup.
                Pair pair1 = Pair.create(((MainActivity) getActivity()).getToolbar(), "toolbar");
                Pair pair2 = Pair.create(((MainActivity) getActivity()).getToolbarShadow(), "toolbarShadow");
                Pair pair3 = Pair.create(constraintLayout, constraintLayout.getTransitionName());
                Pair pair4 = Pair.create(runNameTextView, runNameTextView.getTransitionName());
                Pair pair5 = Pair.create(startButton, startButton.getTransitionName());
                Pair pair6 = Pair.create(authorTextView, authorTextView.getTransitionName());
                Pair pair7 = Pair.create(authorValueTextView, authorValueTextView.getTransitionName());
                Pair pair8 = Pair.create(createRunRecyclerView, createRunRecyclerView.getTransitionName());
                Pair pair10 = Pair.create(timeTextView, timeTextView.getTransitionName());
                Pair pair11 = Pair.create(timeValueTextView, timeValueTextView.getTransitionName());
                Pair pair12 = Pair.create(inclineTextView, inclineTextView.getTransitionName());
                Pair pair13 = Pair.create(inclineValueTextView, inclineValueTextView.getTransitionName());
                Pair pair14 = Pair.create(paceTextView, paceTextView.getTransitionName());
                Pair pair15 = Pair.create(paceValueTextView, paceValueTextView.getTransitionName());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        pair1,
                        pair2,
                        pair3,
                        pair4, pair5,
                        pair6,
                        pair7,
                        pair8
                );
                getActivity().startActivityForResult(runIntent, Constants.RESULT_RUN_COMPLETE, options.toBundle());
            } else {
                getActivity().startActivityForResult(runIntent, Constants.RESULT_RUN_COMPLETE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }).start();
}

/**
 * Called on each resume. When the card was faded out for a run, it rebuilds the author row from
 * the current run and fades animateLayout back in over 300 ms; isAnimateExpanded is set when the
 * fade finishes.
 */
private void expandLayout() {
    if (!isAnimateExpanded) {
        if (!viewModel.run.isShared() || page == Constants.RUN_CARD_MY_RUN) {
            authorTextView.setVisibility(View.GONE);
            authorValueTextView.setVisibility(View.GONE);
        } else {
            authorTextView.setText(getString(R.string.author_));
            authorTextView.setVisibility(View.VISIBLE);
            authorValueTextView.setVisibility(View.VISIBLE);
            authorValueTextView.setText(viewModel.originalRun.getCreatorName());
        }
        animateLayout.animate().alpha(1f).setDuration(300L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimateExpanded = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
}

/**
 * Draws the card's mini chart with every axis hidden. Incline uses the left axis, fixed at 0 to
 * 15.2, and pace level uses the right axis, fixed at 0 to 9.2, so the highest pace level of 9 sits
 * just below the top. The x range comes from the data, so all segments fit without scrolling.
 */
private void loadChart() {
// no description text
    chart.getDescription().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.getXAxis().setEnabled(false);
    chart.getXAxis().setDrawAxisLine(false);
    chart.getXAxis().setAxisLineWidth(1f);
    chart.getXAxis().setDrawGridLines(false);
    chart.getXAxis().setDrawLabels(false);
    chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);

    chart.getAxisLeft().setEnabled(false);
    chart.getAxisLeft().setAxisMinimum(0f);
    chart.getAxisLeft().setAxisMaximum(15.2f);
    chart.getAxisLeft().setDrawAxisLine(false);
    chart.getAxisLeft().setAxisLineWidth(1f);
    chart.getAxisLeft().setDrawGridLines(false);
    chart.getAxisLeft().setDrawLabels(false);

    chart.getAxisRight().setEnabled(false);
    chart.getAxisRight().setAxisMinimum(0f);
    chart.getAxisRight().setAxisMaximum(9.2f);
    chart.getAxisRight().setDrawAxisLine(false);
    chart.getAxisRight().setAxisLineWidth(1f);
    chart.getAxisRight().setDrawGridLines(false);
    chart.getAxisRight().setDrawLabels(false);

    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    dataSets.add(generateInclineLineData());
    dataSets.add(generatePaceLineData());
    LineData lineData = new LineData(dataSets);
    chart.setData(lineData);
    chart.setNoDataTextColor(getResources().getColor(R.color.colorOnBackground));
    chart.setScaleEnabled(false);
    chart.setDragEnabled(false);
    chart.setViewPortOffsets(4, 4, 4, 4);
    // With 3 segments the points run from x = 0 to 4, so the axis spans -0.25 to 4, the visible
    // range is 4 wide, and the view moves to x = 4.
    chart.getXAxis().setAxisMinimum(-0.25f);
    chart.getXAxis().setAxisMaximum(chart.getLineData().getXMax());
    chart.setVisibleXRange(chart.getLineData().getXMax(), chart.getLineData().getXMax());
    chart.moveViewToX(chart.getLineData().getXMax());
    chart.invalidate();
}

/**
 * Rebuilds both data sets from the current run after segment changes. The x range is reapplied
 * because the segment count may have changed; the axis styling set in loadChart stays in place.
 */
private void resetChart() {
    ArrayList<ILineDataSet> dataSets = new ArrayList<>();
    dataSets.add(generateInclineLineData());
    dataSets.add(generatePaceLineData());
    chart.clearValues();
    chart.setData(new LineData(dataSets));
    chart.getXAxis().setAxisMinimum(-0.25f);
    chart.getXAxis().setAxisMaximum(chart.getLineData().getXMax());
    chart.setVisibleXRange(chart.getLineData().getXMax(), chart.getLineData().getXMax());
    chart.moveViewToX(chart.getLineData().getXMax());
    chart.notifyDataSetChanged();
    chart.invalidate();

}

/**
 * One point per segment at its pace level, framed by zero points at both ends. Segments of pace 1,
 * 4 and 2 give (0,0), (1,3), (2,9), (3,5), (4,0); an empty run yields only the single point (0,0).
 */
private LineDataSet generatePaceLineData() {
    List<Entry> values = new ArrayList<>();

    int xIndex = 0;
    // to create a bar at the beginning of the chart with no data
    values.add(new Entry(xIndex, 0));
    xIndex++;

    if (viewModel.run.getRunSegmentList().size() > 0) {
        for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
            values.add(new Entry(xIndex, getLevelValue(runSegment.getPace())));
            xIndex++;
        }
        // to create a bar at the end of the chart with no data
        values.add(new Entry(xIndex, 0));
    }

    LineDataSet d = new LineDataSet(values, getString(R.string.pace));
    d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    d.setLineWidth(1f);
    d.setColor(getResources().getColor(R.color.colorPrimaryVariant));
    d.setDrawValues(false);
    d.setCircleColor(getResources().getColor(R.color.colorOnBackground));
    d.setCircleRadius(1.5f);
    d.setCircleHoleRadius(1f);
    d.setCircleHoleColor(getResources().getColor(R.color.colorBackground));
    d.setDrawCircleHole(true);
    d.setDrawCircles(false);
    d.setDrawHorizontalHighlightIndicator(false);
    d.setDrawVerticalHighlightIndicator(false);
    // Pace levels are plotted on the right axis, whose 9.2 ceiling fits the largest level.
    d.setAxisDependency(chart.getAxisRight().getAxisDependency());
    return d;
}

/**
 * Same framing as the pace line, with raw incline values on the left axis: inclines 2 and 5 give
 * (0,0), (1,2), (2,5), (3,0).
 */
private LineDataSet generateInclineLineData() {

    List<Entry> values = new ArrayList<>();

    int xIndex = 0;
    // to create a bar at the beginning of the chart with no data
    values.add(new Entry(xIndex, 0));
    xIndex++;

    if (viewModel.run.getRunSegmentList().size() > 0) {
        for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
            values.add(new Entry(xIndex, runSegment.getIncline()));
            xIndex++;
        }
        // to create a bar at the end of the chart with no data
        values.add(new Entry(xIndex, 0));
    }

    LineDataSet d = new LineDataSet(values, getString(R.string.incline));
    d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    d.setLineWidth(1f);
    d.setColor(getResources().getColor(R.color.colorSecondary));
    d.setDrawValues(false);
    d.setCircleColor(getResources().getColor(R.color.colorOnBackground));
    d.setCircleRadius(1.5f);
    d.setCircleHoleRadius(1f);
    d.setCircleHoleColor(getResources().getColor(R.color.colorBackground));
    d.setDrawCircleHole(true);
    d.setDrawCircles(false);
    d.setDrawHorizontalHighlightIndicator(false);
    d.setDrawVerticalHighlightIndicator(false);
    d.setAxisDependency(chart.getAxisLeft().getAxisDependency());

    return d;
}

/**
 * Maps the six pace codes to chart heights. Warm up, walk it out and cool down share 3; nice and
 * steady gets 5, pick it up 7 and to the max 9. Any other code plots at 0.
 */
private int getLevelValue(int pace) {
    int level;
    switch (pace) {
        case 1:
            level = 3;
            break;
        case 2:
            level = 5;
            break;
        case 3:
            level = 7;
            break;
        case 4:
            level = 9;
            break;
        case 5:
            level = 3;
            break;
        case 6:
            level = 3;
            break;
        default:
            level = 0;
    }

    return level;
}

/**
 * Sums segment seconds and formats them as minutes plus 0 or 30 seconds, assuming segment times in
 * 30-second steps as the dialogs create them. Exactly 30 seconds shows 0 min 30 sec, and whole
 * minutes such as 240 seconds show 4 min 0 sec. Other totals take the minute part from
 * Utils.roundNumber and append 30 sec.
 */
private void setTimeTextView(TextView timeValueTextView) {
    int time = 0, secondsLeft;
    double minutes;

    if (viewModel.run.getRunSegmentList().size() > 0) {
        for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
            time += runSegment.getTime();
        }
    }
    minutes = ((double) time / 60);
    String minText = getString(R.string.min_abrev);
    String secText = getString(R.string.sec_abrev);

    if (time == 30) {
        timeValueTextView.setText("0 " + minText + " 30 " + secText);
    } else if ((minutes % 1) == 0) {
        timeValueTextView.setText(String.valueOf((int) minutes) + " " + minText + " 0 " + secText);
    } else {
        timeValueTextView.setText(String.valueOf((int) Utils.roundNumber(minutes, 0)) + " " + minText + " 30 " + secText);
    }

}

//EDIT SEGMENTS DIALOG----------------------------------------------------------
//-----------------------------------------------------------------------------


@Override
public void addSegmentDialog(final RunSegment runSegment, final int position) {
    // Shared add/edit dialog for a segment: a null runSegment appends a new one, otherwise the
    // segment at position is replaced. pace starts at -1, meaning not chosen, and is filled from
    // the pace menu or from the edited segment. Time is 30 seconds per seek-bar step up to 40
    // steps (20 minutes), and incline defaults to 1.
    if (getActivity() != null) {
        try {
            // Held in a one-element array so the popup listener can change it.
            final int[] pace = {-1};
            final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_new_run_segment);
            final MaterialButton paceButton = dialog.findViewById(R.id.pace_button);
            Utils.setHaptic(paceButton);
            paceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paceButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_paces, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.warmUp:
                                    paceButton.setText(getString(R.string.warm_up));
                                    pace[0] = 1;
                                    paceButton.setChecked(true);
                                    break;
                                case R.id.niceAndSteady:
                                    paceButton.setText(getString(R.string.nice_and_steady));
                                    pace[0] = 2;
                                    paceButton.setChecked(true);
                                    break;
                                case R.id.pickItUp:
                                    paceButton.setText(getString(R.string.pick_it_up));
                                    pace[0] = 3;
                                    paceButton.setChecked(true);
                                    break;
                                case R.id.toTheMax:
                                    paceButton.setText(getString(R.string.to_the_max));
                                    pace[0] = 4;
                                    paceButton.setChecked(true);
                                    break;
                                case R.id.walkItOut:
                                    paceButton.setText(getString(R.string.walk_it_out));
                                    pace[0] = 5;
                                    paceButton.setChecked(true);
                                    break;
                                case R.id.coolDown:
                                    paceButton.setText(getString(R.string.cool_down));
                                    pace[0] = 6;
                                    paceButton.setChecked(true);
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                    paceButton.setChecked(false);
                }
            });

            final TextView timeValue_textView = dialog.findViewById(R.id.timeValue_textView);
            final SeekBar timeSeekBar = dialog.findViewById(R.id.time_seekBar);
            Utils.setHaptic(timeSeekBar);
            // 40 steps of 30 seconds give a maximum segment of 1200 seconds.
            timeSeekBar.setMax(40);
            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setCreateRunTimeTextView(timeValue_textView, progress);
                    timeSeekBar.getProgressDrawable().clearColorFilter();
                    timeSeekBar.getThumb().clearColorFilter();
                    timeValue_textView.setTextColor(getResources().getColor(R.color.colorPrimaryVariant));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            setCreateRunTimeTextView(timeValue_textView, timeSeekBar.getProgress());

            final TextView inclineValue_textView = dialog.findViewById(R.id.inclineValue_textView);
            final SeekBar inclineSeekBar = dialog.findViewById(R.id.incline_seekBar);
            Utils.setHaptic(inclineSeekBar);
            inclineSeekBar.setMax(Constants.INCLINE_MAX_VALUE);
            // A new segment starts at incline 1 rather than 0.
            inclineSeekBar.setProgress(1);

            inclineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    inclineValue_textView.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            inclineValue_textView.setText(String.valueOf(inclineSeekBar.getProgress()));

            final MaterialButton cancelButton = dialog.findViewById(R.id.cancel_button);
            Utils.setHaptic(cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            final MaterialButton addButton = dialog.findViewById(R.id.add_button);
            Utils.setHaptic(addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: ");
                    boolean isValid = true;
                    // Add keeps the dialog open until both a pace and a non-zero time are set,
                    // tinting each missing control in the error color.
                    if (pace[0] == -1) {
                        paceButton.setBackgroundColor(getResources().getColor(R.color.colorError_50));
                        isValid = false;
                    }
                    if (timeSeekBar.getProgress() == 0) {
                        timeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorError_50), PorterDuff.Mode.ADD);
                        timeSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorError), PorterDuff.Mode.SRC_ATOP);
                        timeValue_textView.setTextColor(getResources().getColor(R.color.colorError));
                        isValid = false;
                    }
                    if (isValid) {
                        if (runSegment != null) {
                            // Editing puts a fresh RunSegment built from pace, time and incline at
                            // position, instead of changing the old object.
                            viewModel.run.getRunSegmentList().set(position, new RunSegment(pace[0], timeSeekBar.getProgress() * 30, inclineSeekBar.getProgress()));
                            editRunAdapter.notifyItemChanged(position);
                        } else {
                            // A new segment always goes to the end of the list.
                            viewModel.run.getRunSegmentList().add(new RunSegment(pace[0], timeSeekBar.getProgress() * 30, inclineSeekBar.getProgress()));
                            editRunAdapter.notifyItemInserted(viewModel.run.getRunSegmentList().size() - 1);
                        }
                        // Refreshes the total time, the chart and the Save state after either
                        // change.
                        resetRunInformation();
                        dialog.dismiss();
                    }
                }
            });

            // Setting the dialog up if it is being edited

            if (runSegment != null) {
                // Prefills the dialog from the segment being edited and relabels Add as Save.
                switch (runSegment.getPace()) {
                    case 1:
                        paceButton.setText(getString(R.string.warm_up));
                        pace[0] = 1;
                        paceButton.setChecked(true);
                        break;
                    case 2:
                        paceButton.setText(getString(R.string.nice_and_steady));
                        pace[0] = 2;
                        paceButton.setChecked(true);
                        break;
                    case 3:
                        paceButton.setText(getString(R.string.pick_it_up));
                        pace[0] = 3;
                        paceButton.setChecked(true);
                        break;
                    case 4:
                        paceButton.setText(getString(R.string.to_the_max));
                        pace[0] = 4;
                        paceButton.setChecked(true);
                        break;
                    case 5:
                        paceButton.setText(getString(R.string.walk_it_out));
                        pace[0] = 5;
                        paceButton.setChecked(true);
                        break;
                    case 6:
                        paceButton.setText(getString(R.string.cool_down));
                        pace[0] = 6;
                        paceButton.setChecked(true);
                        break;
                }

                // Stored seconds map back to steps, so 150 seconds sets progress 5.
                timeSeekBar.setProgress(runSegment.getTime() / 30);
                setCreateRunTimeTextView(timeValue_textView, timeSeekBar.getProgress());

                inclineSeekBar.setProgress(runSegment.getIncline());
                inclineValue_textView.setText(String.valueOf(inclineSeekBar.getProgress()));

                addButton.setText(getString(R.string.save));
            }
            dialog.show();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/**
 * Appends a copy of the segment's pace, incline and time at the end of the list, not next to the
 * source, then refreshes the totals.
 */
@Override
public void copyRunSegment(RunSegment runSegment) {
    RunSegment newRunSegment = new RunSegment();
    newRunSegment.setPace(runSegment.getPace());
    newRunSegment.setIncline(runSegment.getIncline());
    newRunSegment.setTime(runSegment.getTime());
    viewModel.run.getRunSegmentList().add(newRunSegment);
    editRunAdapter.notifyItemInserted(viewModel.run.getRunSegmentList().size() - 1);
    resetRunInformation();
}

/**
 * The success flag is not checked; the confirmation snackbar appears whenever this callback
 * arrives.
 */
@Override
public void onSavedToDatabase(boolean success) {
    Utils.snackbar(getActivity(), context.getResources().getString(R.string.saved_to_your_my_runs));
}

/**
 * Previews the run total after adjustment, using the same rules as the Adjust button. Checked
 * segments gain the amount, or lose it only if at least 30 seconds remain; unchecked ones count
 * unchanged. With checked segments of 60 and 120 seconds, +30 gives 90 + 150 = 240 (4 min 0 sec),
 * while -60 keeps the 60 and cuts the 120 to 60, giving 120.
 */
@Override
public void onSetNewTime(List<RunSegment> list, TextView newTimeValue_textView, double time) {
    int timeInt = 0;
    String minText = getString(R.string.min_abrev);
    String secText = getString(R.string.sec_abrev);
    double minutes;
    if (list.size() > 0) {
        for (RunSegment runSegment : list) {
            if (runSegment.isChecked()) {
                if (time > 0) {
                    timeInt += (int) (runSegment.getTime() + time);
                } else if (time < 0) {
                    double absTime = time * -1;
                    if (runSegment.getTime() - absTime >= 30) {
                        timeInt += (int) (runSegment.getTime() - absTime);
                    } else {
                        timeInt += runSegment.getTime();
                    }
                } else {
                    timeInt += runSegment.getTime();
                }
            } else {
                timeInt += runSegment.getTime();
                // Any unchecked segment also unchecks Select All, which therefore must already be
                // bound by the adjust dialog.
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    minutes = ((double) timeInt / 60);
    // Uses the same formatting rules as setTimeTextView.
    if (timeInt == 30) {
        newTimeValue_textView.setText("0 " + minText + " 30 " + secText);
    } else if ((minutes % 1) == 0) {
        newTimeValue_textView.setText(String.valueOf((int) minutes) + " " + minText + " 0 " + secText);
    } else {
        newTimeValue_textView.setText(String.valueOf((int) Utils.roundNumber(minutes, 0)) + " " + minText + " 30 " + secText);
    }


}

/**
 * Formats seek-bar progress in 30-second steps. Progress 1 shows 0 min 30 sec, progress 4 (120
 * seconds) shows 2 min 0 sec, and odd progress above 1 takes its minutes from Utils.roundNumber
 * and appends 30 sec.
 */
private void setCreateRunTimeTextView(TextView timeValue_textView, int progress) {

    String minText = getString(R.string.min_abrev);
    String secText = getString(R.string.sec_abrev);
    double minutes = ((double) (progress * 30) / 60);

    if (progress == 1) {
        timeValue_textView.setText("0 " + minText + " 30 " + secText);
    } else if ((minutes % 1) == 0) {
        timeValue_textView.setText(String.valueOf((int) minutes) + " " + minText + " 0 " + secText);
    } else {
        timeValue_textView.setText(String.valueOf((int) Utils.roundNumber(minutes, 0)) + " " + minText + " 30 " + secText);
    }

}

/**
 * Turns Save on whenever the run differs from the original. resetRunInformation calls this after
 * each change, so an edit reverted back to the original turns Save off again.
 */
public void checkForSave() {
    if (!isRunTheSame()) {
        saveButton.setSelected(true);
    } else {
        saveButton.setSelected(false);
    }
}

/**
 * Lowers animationLayoutHeight to the layout's measured height when that is smaller, and never
 * raises it.
 */
private void setSmallestHeight(View layout) {
    if (layout.getMeasuredHeight() < animationLayoutHeight) {
        animationLayoutHeight = layout.getMeasuredHeight();
    }
}

/**
 * Compares pace, incline and time segment by segment over the original's length. When the original
 * has segments, any difference in list length makes the result false, and field comparisons are
 * skipped when the modified list is shorter so no index past its end is read. An original with no
 * segments returns true whatever the copy holds, since the loop never runs.
 */
private boolean isRunTheSame() {
    Log.d(TAG, "isRunTheSame: ");
    boolean isSame = true;
    for (int i = 0; i < viewModel.originalRun.getRunSegmentList().size(); i++) {
        if (viewModel.originalRun.getRunSegmentList().size() != viewModel.run.getRunSegmentList().size()) {
            isSame = false;
        }
        if (viewModel.run.getRunSegmentList().size() >= viewModel.originalRun.getRunSegmentList().size()) {
            if (viewModel.originalRun.getRunSegmentList().get(i).getIncline() != viewModel.run.getRunSegmentList().get(i).getIncline()) {
                isSame = false;
            }
            if (viewModel.originalRun.getRunSegmentList().get(i).getPace() != viewModel.run.getRunSegmentList().get(i).getPace()) {
                isSame = false;
            }
            if (viewModel.originalRun.getRunSegmentList().get(i).getTime() != viewModel.run.getRunSegmentList().get(i).getTime()) {
                isSame = false;
            }
        }
    }
    return isSame;
}

/**
 * Starts an endless pulse by chaining two listeners. The button grows by 0.15 over 267 ms
 * (Math.round of 266.66666) and shrinks over 267 ms; after that, each grow takes 534 ms and each
 * shrink 267 ms. ViewPropertyAnimator starts each step without an explicit start call.
 */
private void animateHeartBeat() {
    heartRateButton.animate().scaleXBy((float) 0.15).
            scaleYBy((float) 0.15)
            .setDuration(Math.round(266.66666f))
            .setListener(scaleUpListener);
}

/**
 * Ends each grow step by starting a shrink step that hands off to scaleDownListener.
 */
private final Animator.AnimatorListener scaleUpListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        heartRateButton.animate().scaleXBy((float) -0.15)
                .scaleYBy((float) -0.15)
                .setDuration(Math.round(266.66666f))
                .setListener(scaleDownListener);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
};

/**
 * Ends each shrink step by starting a grow step of twice the base duration, handing back to
 * scaleUpListener.
 */
private final Animator.AnimatorListener scaleDownListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        heartRateButton.animate().scaleXBy((float) 0.15)
                .scaleYBy((float) 0.15)
                .setDuration(Math.round(266.66666f) * 2)
                .setListener(scaleUpListener);

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
};

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@Override
public Object getReturnTransition() {
    // Leaving this card fades it out rather than reversing the slide-in.
    return TransitionInflater.from(getContext()).inflateTransition(R.transition.fade);
}

/**
 * Refreshes the time label, the chart and the Save state after any segment change. Exceptions,
 * such as a getString call on a detached fragment, are logged rather than thrown.
 */
@Override
public void resetRunInformation() {
    try {
        setTimeTextView(timeValueTextView);
        resetChart();
        checkForSave();
    } catch (IllegalStateException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Lets the segment list's drag handle start a drag through the helper attached in setup.
 */
@SuppressLint("ClickableViewAccessibility")
@Override
public void requestDrag(RecyclerView.ViewHolder createRunRecyclerView) {
    Log.d(TAG, "requestDrag: ");
    itemTouchHelper.startDrag(createRunRecyclerView);
}

/**
 * The host activity must implement OnRunsFragmentListener, or attaching throws; the reference is
 * cleared in onDetach.
 */
@Override
public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnRunsFragmentListener) {
        listener = (OnRunsFragmentListener) context;
    } else {
        throw new RuntimeException(context.toString()
                + " must implement OnEditRunFragmentListener");
    }
}

@Override
public void onDetach() {
    super.onDetach();
    listener = null;
}

/**
 * Non-null only between onAttach and onDetach.
 */
private OnRunsFragmentListener listener;

/**
 * Lets the host know when the card's view has been inflated.
 */
public interface OnRunsFragmentListener {
    void onPageFullyLoaded();
}

@Override
public void onPause() {
    super.onPause();
    // Deactivates the segment adapter only if a resume has already activated it.
    if (isFragmentActive) {
        editRunAdapter.setFragmentActive(false);
        editRunAdapter.notifyDataSetChanged();
    }
    // Rewrites the shared static bundle with this card's state and claims it, so onResume can tell
    // whether another card has written it since.
    stateBundle = new Bundle();
    ownStateBundle = stateBundle;
    stateBundle.putSerializable("argPage", page);
    stateBundle.putSerializable("runPosition", position);
    stateBundle.putBoolean("isAfterEditing", isAfterEditing);
    sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);

}

@Override
public void onResume() {
    super.onResume();

    Log.d(TAG, "onResume: ");

    // Restores only when the static bundle is still the one this instance wrote and the card is
    // not a TreadRize result.
    if (stateBundle != null && stateBundle == ownStateBundle && treadrizeRunTypeOriginal == null) {
        page = stateBundle.getInt("argPage");
        position = stateBundle.getInt("runPosition");
        isAfterEditing = stateBundle.getBoolean("isAfterEditing");
    }

    Log.d(TAG, "onPause: reTreaderizeCount: " + reTreaderizeCount);

    // Falls back to the activity's user when the ViewModel has none.
    if (viewModel.user == null) {
        viewModel.user = ((MainActivity) getActivity()).getUser();
    }
    // isFragmentActive is still false on the first resume, so the adapter is reactivated only on
    // later ones.
    if (isFragmentActive) {
        editRunAdapter.setFragmentActive(true);
        editRunAdapter.notifyDataSetChanged();
    }
    isFragmentActive = true;

    // After returning from EditRunFragment, the edited run is read from the activity's my-runs
    // list at position, copied again, and the whole card is rebuilt by setup.
    if (isAfterEditing) {
        try {
            viewModel.originalRun = ((MainActivity) getActivity()).getMyRunsArrayList().get(position);
            viewModel.run = Run.copy(viewModel.originalRun);
            if (!isRunTheSame()) {
                viewModel.run.setDefaultRun(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        setup();
        ((MainActivity) getActivity()).setCurrentPage(MainActivity.PAGE_RUN);
        ((MainActivity) getActivity()).refreshAfterFav(viewModel.originalRun.getRunId());
        editRunAdapter.notifyItemRangeChanged(0, editRunAdapter.getItemCount());
        isAfterEditing = false;
    }
    // Reloads the interstitial for non-premium users if the earlier load has not completed.
    if (viewModel.user != null && !viewModel.user.isPremiumUser()) {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    // Fades the card back in when the user returns from a run.
    expandLayout();
    // Application Preferences
    sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
}

/**
 * Removes the preference listener once more, which also covers a destroy that was not preceded by
 * the usual pause.
 */
@Override
public void onDestroy() {
    super.onDestroy();
    sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);

}

/**
 * Replaces only originalRun; viewModel.run keeps its segments, so isRunTheSame then compares the
 * copy against the new original.
 */
public void setRun(Run run) {
    Log.d(TAG, "setRun: ");
    this.viewModel.originalRun = run;
}

//---------------------------------------------
//----- UNUSED Overrides ----------------------
//---------------------------------------------
@Override
public void onAddedTotalRuns() {
}

/**
 * Like the other database callbacks below, this has an empty body; for this fragment's saves, only
 * onSavedToDatabase produces feedback.
 */
@Override
public void onFavSavedToDatabase() {
}

@Override
public void onFavSaveFailed() {
}

@Override
public void onReferralAdded() {
}

@Override
public void onSaveFailed() {
}

@Override
public void onSavedMyRun() {
}

@Override
public void onDeleteRunFromDatabase() {
}

@Override
public void onDeleteFailed() {
}

@Override
public void onGetRunFromDatabase(Run myRun) {
}

@Override
public void onGetDefaultRunFromDatabase(Run defaultRun) {
}

@Override
public void onGetDefaultRunsFromDatabase(ArrayList<Run> defaultRunsList, int startIndex, int runLimitQty) {
}

@Override
public void onGetUserFromDatabase(User user, int startIndex, int userLimitQty) {
}

@Override
public void onGetUpgradePrompts(UpgradePromptList upgradePromptMsgs) {
}

@Override
public void onGetStretchesFromDatabase(ArrayList<Stretch> stretches, int startIndex, int stretchesLimitQty) {
}

@Override
public void onGetTipsFromDatabase(ArrayList<Tip> tips, int startIndex, int tipsLimitQty) {
}

@Override
public void onGetVoicesFromDatabase(ArrayList<Voice> voices) {
}

@Override
public void onGetNewsFromDatabase(ArrayList<News> news) {
}

@Override
public void onGetSalesDatabase(ArrayList<Sale> sales, int startIndex, int tipsLimitQty) {
}

@Override
public void onSharedToDatabase() {
}

@Override
public void onHistorySavedToDatabase() {

}

@Override
public void onShareFailed() {

}

@Override
public void onHistorySaveFailed() {

}

/**
 * Paged run maps arrive through this callback, and this fragment takes no action on them.
 */
@Override
public void onGetRunsFromDatabase(HashMap<String, Run> runsList, int startIndex, int runLimitQty) {
}


}
