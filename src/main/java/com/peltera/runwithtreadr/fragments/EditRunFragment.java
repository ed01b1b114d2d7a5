/*
 * Lets the user edit a run: its name, its type toggles and an ordered list of segments, shown with
 * a segment count, a total time and a two-line chart of incline and pace. The segments live in
 * viewModel.runSegmentArrayList. The dialog, copy and drag paths all change that list, and
 * resetRunInformation then redraws the summary, the chart and the add hint from it. The start
 * button checks the name, the types and the segments, then checks the chosen types against the
 * segments. saveRun fills viewModel.run, tells the host listener and hands the run to
 * TreadrDatabase, whose onSavedMyRun callback leads to doneSaving, which updates the host, writes
 * two preference flags and goes back. Static fields keep the preferences and a small bundle that
 * carries a few values from onPause to onResume.
 */
package com.peltera.runwithtreadr.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.EditRunAdapter;
import com.peltera.runwithtreadr.animations.BetterBounceInterpolator;
import com.peltera.runwithtreadr.animations.ElasticAnimation;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewholders.EditRunViewHolder;
import com.peltera.runwithtreadr.viewmodels.EditRunFragmentViewModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Of the callbacks from the two interfaces, the segment ones (addSegmentDialog, copyRunSegment,
 * resetRunInformation, requestDrag) and onSavedMyRun carry logic. The rest of the database
 * callbacks at the end of the class are empty.
 */
public class EditRunFragment extends Fragment implements EditRunViewHolder.EditRunCallback.EditRunListener, TreadrDatabase.OnTreadrDatabaseListener {
    private final String TAG = EditRunFragment.class.getSimpleName();
    private EditRunFragmentViewModel viewModel;
    /**
     * Static, so every instance of this fragment shares the same preferences and editor. onCreate
     * reassigns both each time, and doneSaving writes through the editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    /**
     * Written in onPause and read back in onResume. newInstance sets it to null, so a freshly
     * built screen never picks up values stored by an earlier instance.
     */
    private static Bundle stateBundle;
    private AppCompatTextView segmentsTextView, timeTextView;
    private TextView noRunSegmentsTextView, timeValueTextView, inclineTextView, inclineValueTextView, paceTextView,
            paceValueTextView;
    private ImageButton fab;
    private AppCompatImageView loadingImageView;
    private View rootView;
    private ConstraintLayout constraintLayout, savingConstraintLayout;
    private TextInputLayout runNameTextInputLayout;
    private MaterialButtonToggleGroup typeGroup;

    private LineChart chart;
    private AnimatedVectorDrawableCompat loadingAnimation;
    private AnimationSet hintAnimationSet;
    private ImageView addItemHint;
    /**
     * okToAnimatePlusButton allows the fab attention animation and is set true when the hint
     * finishes appearing and false when the animation chain ends. isAddDialogOpen blocks that
     * animation while the segment dialog is up. isChartSetup decides between a full chart setup
     * and a data refresh.
     */
    private boolean okToAnimatePlusButton, isAddDialogOpen, isChartSetup = false, isFragmentActive = false, isNewRun;
    /**
     * page and position are built into the shared-element transition names in setup. onResume
     * restores these three values from stateBundle.
     */
    private int page, position, runPosition;
    private RecyclerView createRunRecyclerView;
    private EditRunAdapter editRunAdapter;
    private ItemTouchHelper itemTouchHelper;
    private OnEditRunFragmentListener listener;

    public EditRunFragment() { }

    /**
     * Packs the user and run as Serializable arguments along with the flags and indexes that
     * onCreate reads back. It also clears the static stateBundle.
     */
    public static EditRunFragment newInstance(User user, Run run, boolean isNewRun, int runPosition, int page, int position) {
        EditRunFragment fragment = new EditRunFragment();
        Bundle args = new Bundle();
        args.putSerializable("argUser", user);
        args.putSerializable("argRun", run);
        args.putBoolean("isNewRun", isNewRun);
        args.putInt("position", position);
        args.putInt("runPosition", runPosition);
        args.putInt("argPage", page);
        fragment.setArguments(args);
        stateBundle = null;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A private preferences file; the editor is kept so doneSaving can write the update flags
        // after a save.
        sharedPrefs = getContext().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // The view model outlives configuration changes. Its initialized flag is set after the
        // first onViewCreated, so the arguments are copied in only once, and a recreated fragment
        // keeps the edited run and segment list instead of reloading the originals.
        viewModel = ViewModelProviders.of(this).get(EditRunFragmentViewModel.class);
        if (getArguments() != null && !viewModel.initialized) {
            viewModel.user = (User) getArguments().getSerializable("argUser");
            // The view model keeps the object returned by Run.copy rather than the argument
            // itself, and clears its default-run flag.
            viewModel.run = Run.copy((Run) getArguments().getSerializable("argRun"));
            viewModel.run.setDefaultRun(false);
            // These plain fields are not in the view model. When a recreated fragment finds the
            // view model already initialized, they stay at their defaults here until onResume
            // restores them from stateBundle.
            isNewRun = getArguments().getBoolean("isNewRun");
            runPosition  = getArguments().getInt("runPosition");
            page = getArguments().getInt("argPage");
            position = getArguments().getInt("position");
        }

        // Transitions are only set on API 21 and above, the same level that the transition names
        // in setup require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.slide_bottom));
            setExitTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.fade));
            setReenterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.fade));
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
            setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.move));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the flag that onSaveInstanceState stored. The adapter receives it in setup.
        if (savedInstanceState != null) {
            isFragmentActive = savedInstanceState.getBoolean("isFragmentActive");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_edit_run, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup reads viewModel.initialized to decide whether to build the segment list, so the
        // flag must be set only after setup has run.
        setup();
        viewModel.initialized = true;
    }

    /**
     * Wires every view, fills it from the view model and builds the chart, adapter and drag
     * helper. It runs on each view creation, so everything here has to tolerate a view model that
     * already holds edits.
     */
    private void setup() {
        fab = rootView.findViewById(R.id.fab);
        fab.setHapticFeedbackEnabled(true);
        // The haptic touch listener runs before the click. The click plays the bounce and opens
        // the segment dialog with a null segment, which puts the dialog in add mode.
        fab.setOnTouchListener(new HapticListner());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateRunButton();
                addSegmentDialog(null, 0);
            }
        });

        constraintLayout = rootView.findViewById(R.id.top_constraintLayout);
        runNameTextInputLayout = rootView.findViewById(R.id.runName_InputLayout);
        segmentsTextView = rootView.findViewById(R.id.segmentsValue_textView);
        timeTextView = rootView.findViewById(R.id.time_textView);
        timeValueTextView = rootView.findViewById(R.id.timeValue_textView);
        inclineTextView = rootView.findViewById(R.id.incline_textView);
        inclineValueTextView = rootView.findViewById(R.id.inclineValue_textView);
        paceTextView = rootView.findViewById(R.id.pace_textView);
        paceValueTextView = rootView.findViewById(R.id.paceValue_textView);
        typeGroup = rootView.findViewById(R.id.type_ButtonToggleGroup);
        chart = rootView.findViewById(R.id.runChart_lineChartView);
        noRunSegmentsTextView = rootView.findViewById(R.id.noRunSegments_textView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each name joins a prefix with the run id, page and position, so every card gets a
            // different name. Shared-element transitions pair views by name, so these have to
            // match the names on the views they animate from.
            constraintLayout.setTransitionName("mainCardLayout"+viewModel.run.getRunId()+"_" + page + "_" + position);
            runNameTextInputLayout.setTransitionName("runName"+viewModel.run.getRunId()+"_" + page + "_" + position);
            timeTextView.setTransitionName("time"+viewModel.run.getRunId()+"_" + page + "_" + position);
            timeValueTextView.setTransitionName("timeValue"+viewModel.run.getRunId()+"_" + page + "_" + position);
            inclineTextView.setTransitionName("incline"+viewModel.run.getRunId()+"_" + page + "_" + position);
            inclineValueTextView.setTransitionName("inclineValue"+viewModel.run.getRunId()+"_" + page + "_" + position);
            paceTextView.setTransitionName("pace"+viewModel.run.getRunId()+"_" + page + "_" + position);
            paceValueTextView.setTransitionName("paceValue"+viewModel.run.getRunId()+"_" + page + "_" + position);
            typeGroup.getChildAt(0).setTransitionName("hills"+viewModel.run.getRunId()+"_" + page + "_" + position);
            typeGroup.getChildAt(1).setTransitionName("sprints"+viewModel.run.getRunId()+"_" + page + "_" + position);
            typeGroup.getChildAt(2).setTransitionName("distance"+viewModel.run.getRunId()+"_" + page + "_" + position);
            chart.setTransitionName("runChart"+viewModel.run.getRunId()+"_" + page + "_" + position);
            // The fab gets a fixed name with no run id, so it pairs with any view named "fab".
            fab.setTransitionName("fab");
        }

        // Resets the status of every segment in the run each time setup runs, including after
        // recreation.
        for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
            runSegment.setStatus(Constants.RUN_STATUS_NORMAL);
        }

        // On first setup this is a new list holding the same segment objects as the run. The
        // adapter, the chart, the totals and the save all read this list, so it is the one place
        // that segment order and edits are kept.
        if (!viewModel.initialized) {
            viewModel.runSegmentArrayList = new ArrayList<>();
            for (RunSegment runSegment : viewModel.run.getRunSegmentList()) {
                viewModel.runSegmentArrayList.add(runSegment);
            }
        }

        addItemHint = rootView.findViewById(R.id.addItemHint_imageView);
        // The hint stays invisible until animateHint fades it in.
        addItemHint.setAlpha(0f);

        Utils.setHaptic(runNameTextInputLayout);
        Utils.clearError(runNameTextInputLayout);
        // Fills the name field from the run. The focus listener clears any "mandatory field" error
        // once the user returns to the field.
        runNameTextInputLayout.getEditText().setText(viewModel.run.getRunName());
        runNameTextInputLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Utils.clearError(runNameTextInputLayout);
                }
            }
        });
        Utils.setHaptic(typeGroup);
        // Clears the toggles and checks the button for each stored type code using getTypeId. The
        // checked-change listener is added only after this, so the pre-checking does not fire it.
        typeGroup.clearChecked();
        for (int type : viewModel.run.getTypes()) {
            typeGroup.check(getTypeId(type));
        }
        typeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId,
                                        boolean isChecked) {
                // Any toggle change removes the error colour that the start button paints on all
                // three buttons. getResources throws IllegalStateException if the fragment is not
                // attached, which the catch blocks absorb.
                try {
                    runNameTextInputLayout.clearFocus();
                    typeGroup.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                    typeGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.transparent));
                    typeGroup.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.transparent));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        MaterialButton startButton = rootView.findViewById(R.id.start_button);
        Utils.setHaptic(startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three checks run even after one fails, so the name error, the type shake and
                // the add-button animation can all show at once.
                boolean okToStart = true;
                if ((runNameTextInputLayout.getEditText().getText() == null)
                        || (runNameTextInputLayout.getEditText().length() == 0)) {
                    okToStart = false;

                    runNameTextInputLayout.setError(getString(R.string.mandatory_field));
                    runNameTextInputLayout.setErrorEnabled(true);
                }
                if (typeGroup.getCheckedButtonIds().size() == 0) {
                    okToStart = false;

                    typeGroup.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorError_50));
                    typeGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.colorError_50));
                    typeGroup.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.colorError_50));

                    Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    typeGroup.startAnimation(shakeAnimation);
                }
                // With no segments, this asks for the fab attention animation. That animation only
                // plays while okToAnimatePlusButton is set, which happens after the hint has
                // finished appearing.
                if (viewModel.runSegmentArrayList.size() < 1) {
                    okToStart = false;
                    animateAddItemButton();
                }

                // This copy exists only for verifyRunType. saveRun later writes the same values
                // into viewModel.run itself, so the copy never reaches storage.
                Run run = Run.copy(viewModel.run);
                viewModel.run.setDefaultRun(false);
                run.setTypes(getRunTypes(typeGroup.getCheckedButtonIds()));
                run.setTime(getRunTimeInSeconds());
                run.setRunSegmentList(viewModel.runSegmentArrayList);
                // The type check runs only when the earlier checks passed. On a mismatch it opens
                // its own dialog, and from that dialog the user can still save.
                if (okToStart && !verifyRunType(run)) {
                    okToStart = false;
                }

                if (okToStart) {
                    saveRun();
                }
            }
        });

        // Builds the chart early when segments exist. The resetChart call further down builds it
        // anyway if it is still not set up.
        if (viewModel.runSegmentArrayList.size() > 0) {
            loadChart();
        }

        createRunRecyclerView = rootView.findViewById(R.id.createRun_recyclerView);

        // The adapter gets the same list object as the view model, so changes made by adapter rows
        // and drags are the ones the chart, totals and save read.
        editRunAdapter = new EditRunAdapter(getContext(), viewModel.user, viewModel.runSegmentArrayList,
                this, isFragmentActive);
        ItemTouchHelper.Callback callback1 = new EditRunViewHolder.EditRunCallback(getActivity(), editRunAdapter);
        itemTouchHelper = new ItemTouchHelper(callback1);
        EditRunViewHolder.EditRunCallback callback = new EditRunViewHolder.EditRunCallback(getActivity(), editRunAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // Attaching the helper turns on swipe and drag handling from EditRunCallback. requestDrag
        // uses this same helper to start a drag from a row.
        itemTouchHelper.attachToRecyclerView(createRunRecyclerView);
        createRunRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        createRunRecyclerView.setAdapter(editRunAdapter);
        editRunAdapter.notifyDataSetChanged();

        savingConstraintLayout = rootView.findViewById(R.id.saving_constraintLayout);
        loadingImageView = rootView.findViewById(R.id.loading_imageView);
        // The loading drawable runs once per start. The registered callback posts a new start to
        // the main looper each time it ends, so it loops until doneSaving clears the callbacks and
        // stops it.
        loadingAnimation = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_loading_anim);
        loadingImageView.setImageDrawable(loadingAnimation);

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
        }

        // Draws the same summary that resetRunInformation does, but the hint is left to the
        // delayed call below.
        segmentsTextView.setText(String.valueOf(viewModel.runSegmentArrayList.size()));
        setTimeTextView(timeValueTextView);
        resetChart();
        if (viewModel.runSegmentArrayList.size() > 0) {
            Utils.fadeView(getContext(), noRunSegmentsTextView, false, 250);
        } else {
            Utils.fadeView(getContext(), noRunSegmentsTextView, true, 1000);
        }

        // The hint is delayed by 700 ms. The getContext check skips it if the fragment was
        // detached during that delay, since animateHint loads resources through the context.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                if (viewModel.runSegmentArrayList.size() > 0) {
                    animateHint(false);
                } else {
                    animateHint(true);
                }
            }
        }, 700);
        // Set only after setup finishes, so a later setup of this same instance passes true to the
        // adapter.
        isFragmentActive = true;
    }

    /**
     * Shows the saving overlay and spinner, then fills viewModel.run from the current UI: name,
     * creator, checked types, summed time and the segment list. The database replies through
     * onSavedMyRun, which calls doneSaving.
     */
    private void saveRun() {
        savingConstraintLayout.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        if ((viewModel != null) && (viewModel.user != null)) {
            viewModel.run.setRunName(runNameTextInputLayout.getEditText().getText().toString());
            viewModel.run.setCreatorUserId(viewModel.user.getUserId());
            viewModel.run.setCreatorName(viewModel.user.getDisplayName());
            viewModel.run.setTypes(getRunTypes(typeGroup.getCheckedButtonIds()));
            viewModel.run.setTime(getRunTimeInSeconds());
            viewModel.run.setRunSegmentList(viewModel.runSegmentArrayList);
            if (isNewRun) {
                // A new run gets its id here, before addToMyRuns and saveRunToRuns, so both use
                // the new id. An edited run keeps its existing id and reviews.
                viewModel.run.setRunId(Utils.createRunId());
                viewModel.run.setReviewList(new ArrayList<>());
            }
            // Passing this as the listener routes the save result to onSavedMyRun. The host is
            // told through onSavedToMyRuns before the database save is even started.
            TreadrDatabase treadrDatabase =
                    new TreadrDatabase(getActivity(), EditRunFragment.this);
            listener.onSavedToMyRuns(viewModel.run, isNewRun);
            viewModel.user.addToMyRuns(viewModel.run.getRunId());
            treadrDatabase.saveRunToRuns(viewModel.run, true, viewModel.user);
        }
    }

    // Line Chart
    private void loadChart() {
        // Hides the description, legend, axes, grid and labels so only the two lines show. The
        // left axis (incline) spans 0 to 15.2, and the right axis (pace level) spans 0 to 9.2,
        // just above the top level of 9 from getLevelValue.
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
        LineDataSet inclineLine = generateInclineLineData();
        LineDataSet paceLine = generatePaceLineData();
        dataSets.add(inclineLine);
        dataSets.add(paceLine);
        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.setNoDataTextColor(getResources().getColor(R.color.colorOnBackground));
        chart.setScaleEnabled(false);
        chart.setDragEnabled(false);
        chart.setViewPortOffsets(4f, 4f, 4f, 4f);
        // The x axis starts at -0.25 for a small margin before the first point and ends at the
        // last x value. Setting the visible range to that same width keeps the whole run in view,
        // with no scrolling.
        chart.getXAxis().setAxisMinimum(-0.25f);
        chart.getXAxis().setAxisMaximum(chart.getLineData().getXMax());
        chart.setVisibleXRange(chart.getLineData().getXMax(), chart.getLineData().getXMax());
        chart.moveViewToX(chart.getLineData().getXMax());
        chart.invalidate();

        isChartSetup = true;
    }

    /**
     * The first call does the full setup in loadChart. Later calls build both lines again from the
     * current segment list and swap them into the chart, keeping the axis settings.
     */
    private void resetChart() {
        if (!isChartSetup) {
            loadChart();
        } else {
            try {
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();

                LineDataSet inclineLine = generateInclineLineData();
                LineDataSet paceLine = generatePaceLineData();

                dataSets.add(inclineLine);
                dataSets.add(paceLine);

                if (chart != null) {
                    // Old values are cleared before the new LineData is set. The x maximum is then
                    // taken from the new data, because the segment count may have changed.
                    chart.clearValues();
                    LineData lineData = new LineData(dataSets);
                    chart.setData(lineData);
                    chart.getXAxis().setAxisMinimum(-0.25f);
                    chart.getXAxis().setAxisMaximum(chart.getLineData().getXMax());
                    chart.setVisibleXRange(chart.getLineData().getXMax(), chart.getLineData().getXMax());
                    chart.moveViewToX(chart.getLineData().getXMax());
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts a zero point at x = 0, one point per segment at x = 1..n using getLevelValue of its
     * pace, and a closing zero at n + 1. For paces 1 and 4 the points are (0,0) (1,3) (2,9) (3,0).
     * An empty list gives only (0,0).
     */
    private LineDataSet generatePaceLineData() {
        List<Entry> entries = new ArrayList<>();
        int xValue = 0;
        entries.add(new Entry(xValue, 0f));

        if (viewModel.runSegmentArrayList.size() > 0) {
            for (RunSegment run : viewModel.runSegmentArrayList) {
                xValue++;
                entries.add(new Entry(xValue, getLevelValue(run.getPace())));
            }
            xValue++;
            entries.add(new Entry(xValue, 0f));
        }

        LineDataSet line = new LineDataSet(entries, getString(R.string.pace));
        line.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        line.setLineWidth(1);
        line.setColor(getResources().getColor(R.color.colorPrimaryVariant));
        line.setDrawValues(false);
        line.setCircleColor(getResources().getColor(R.color.colorOnBackground));
        line.setCircleRadius(1.5f);
        line.setCircleHoleRadius(1f);
        line.setCircleHoleColor(getResources().getColor(R.color.colorBackground));
        line.setDrawCircleHole(true);
        line.setDrawCircles(false);
        line.setDrawHorizontalHighlightIndicator(false);
        line.setDrawVerticalHighlightIndicator(false);
        // Bound to the right axis, whose 0 to 9.2 range fits the pace levels.
        line.setAxisDependency(chart.getAxisRight().getAxisDependency());
        return line;
    }

    /**
     * Built like the pace line, but each segment's raw incline is the y value. For inclines 2 and
     * 5 the points are (0,0) (1,2) (2,5) (3,0).
     */
    private LineDataSet generateInclineLineData() {
        List<Entry> entries = new ArrayList<>();
        int xValue = 0;
        entries.add(new Entry(xValue, 0f));

        if (viewModel.runSegmentArrayList.size() > 0) {
            for (RunSegment run : viewModel.runSegmentArrayList) {
                xValue++;
                entries.add(new Entry(xValue, run.getIncline()));
            }
            xValue++;
            entries.add(new Entry(xValue, 0f));
        }

        LineDataSet line = new LineDataSet(entries, getString(R.string.incline));
        line.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        line.setLineWidth(1);
        line.setColor(getResources().getColor(R.color.colorSecondary));
        line.setDrawValues(false);
        line.setCircleColor(getResources().getColor(R.color.colorOnBackground));
        line.setCircleRadius(1.5f);
        line.setCircleHoleRadius(1f);
        line.setCircleHoleColor(getResources().getColor(R.color.colorBackground));
        line.setDrawCircleHole(true);
        line.setDrawCircles(false);
        line.setDrawHorizontalHighlightIndicator(false);
        line.setDrawVerticalHighlightIndicator(false);
        // Bound to the left axis, whose range runs from 0 to 15.2.
        line.setAxisDependency(chart.getAxisLeft().getAxisDependency());
        return line;
    }

    private void goForRunDialog() {
        try {
            AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).create();
            alert.setMessage(getString(R.string.go_for_workout_now));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            getActivity().onBackPressed();
                        }
                    });

            alert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            getActivity().onBackPressed();
                        }
                    });

            alert.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the segment times in seconds and writes the total as minutes plus a 0 or 30 second
     * part. This assumes each time is a multiple of 30, which the dialog ensures by saving
     * progress * 30.
     */
    private void setTimeTextView(TextView view) {
        int totalTime = 0;
        if (viewModel.runSegmentArrayList.size() > 0) {
            for (RunSegment segment : viewModel.runSegmentArrayList) {
                totalTime += segment.getTime();
            }
        }
        double minutes = totalTime / 60.0;
        String minStr = getResources().getString(R.string.min_abrev);
        // A total of exactly 30 s is written out directly as 0 min 30 sec. A whole number of
        // minutes, such as 120 s giving 2.0, prints as 2 min 0 sec. Any other total, such as 90 s
        // giving 1.5, prints the minute count from Utils.roundNumber followed by 30 sec.
        if (totalTime == 30) {
            view.setText("0 " + minStr + " 30 " +
                    getString(R.string.sec_abrev));
        } else if (minutes % 1 == 0) {
            view.setText(String.valueOf((int) minutes) + " " + minStr + " 0 " +
                    getString(R.string.sec_abrev));
        } else {
            view.setText(String.valueOf((int) Utils.roundNumber(minutes, 0)) + " " + minStr
                    + " 30 " + getString(R.string.sec_abrev));
        }
    }

    /**
     * The stored run time is the plain sum of the segment times in seconds; an empty list gives 0.
     */
    private int getRunTimeInSeconds() {
        int time = 0;
        for (RunSegment segment : viewModel.runSegmentArrayList) {
            time += segment.getTime();
        }
        return time;
    }

    /**
     * Turns the checked toggle button ids into type codes, keeping the group's order, by way of
     * getType.
     */
    private List<Integer> getRunTypes(List<Integer> checkedButtonIds) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < checkedButtonIds.size(); i++) {
            types.add(getType(checkedButtonIds.get(i)));
        }
        return types;
    }

    @Override
    public void addSegmentDialog(@Nullable RunSegment segment, int position) {
        isAddDialogOpen = true;
        // A one-element array, so the anonymous listeners can change the chosen pace; -1 means no
        // pace has been picked yet.
        final int[] paceSelection = {-1};
        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_new_run_segment);

        // The colour-fade animator draws attention to the pace button. Its target is set below,
        // and it is started on show only in add mode.
        final AnimatorSet setPaceAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                R.animator.color_fade);

        final MaterialButton paceMaterialButton = dialog.findViewById(R.id.pace_button);
        Utils.setHaptic(paceMaterialButton);
        paceMaterialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the pace button stops the prompt animation and clears any error
                // background before the menu opens.
                setPaceAnimatorSet.cancel();
                paceMaterialButton.setBackgroundColor(getResources().getColor(R.color.transparent));

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_paces, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each menu item sets the button text and stores a pace code from 1 to 6.
                        // The same codes are used by the edit prefill, getLevelValue and the
                        // verify checks.
                        switch (menuItem.getItemId()) {
                            case R.id.warmUp:

                                paceMaterialButton.setText(getString(R.string.warm_up));
                                paceSelection[0] = 1;
                                paceMaterialButton.setChecked(true);

                                break;
                            case R.id.niceAndSteady:

                                paceMaterialButton.setText(getString(R.string.nice_and_steady));
                                paceSelection[0] = 2;
                                paceMaterialButton.setChecked(true);

                                break;
                            case R.id.pickItUp:

                                paceMaterialButton.setText(getString(R.string.pick_it_up));
                                paceSelection[0] = 3;
                                paceMaterialButton.setChecked(true);

                                break;
                            case R.id.toTheMax:

                                paceMaterialButton.setText(getString(R.string.to_the_max));
                                paceSelection[0] = 4;
                                paceMaterialButton.setChecked(true);

                                break;
                            case R.id.walkItOut:

                                paceMaterialButton.setText(getString(R.string.walk_it_out));
                                paceSelection[0] = 5;
                                paceMaterialButton.setChecked(true);

                                break;
                            case R.id.coolDown:


                                paceMaterialButton.setText(getString(R.string.cool_down));
                                paceSelection[0] = 6;
                                paceMaterialButton.setChecked(true);

                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                // Runs right after the popup opens, before any item is picked, so the button shows
                // as checked only once a menu item sets it.
                paceMaterialButton.setChecked(false);
            }
        });
        setPaceAnimatorSet.setTarget(paceMaterialButton);

        final TextView timeValuTextView = dialog.findViewById(R.id.timeValue_textView);
        final SeekBar timeSeekBar = dialog.findViewById(R.id.time_seekBar);
        Utils.setHaptic(timeSeekBar);
        // Each step is 30 s, so 40 steps allow up to 20 minutes. A progress of 0 fails the Add
        // check.
        timeSeekBar.setMax(40);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setCreateRunTimeTextView(timeValuTextView, progress);

                // Moving the time slider removes the error tint that a failed Add put on it.
                timeSeekBar.getProgressDrawable().clearColorFilter();
                timeSeekBar.getThumb().clearColorFilter();
                timeValuTextView.setTextColor(getResources().getColor(R.color.colorPrimaryVariant));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // default time
        setCreateRunTimeTextView(timeValuTextView, timeSeekBar.getProgress());

        final TextView inclineTextView = dialog.findViewById(R.id.inclineValue_textView);
        final SeekBar inclineSeekBar = dialog.findViewById(R.id.incline_seekBar);
        Utils.setHaptic(inclineSeekBar);
        // The incline starts at 1 and can go up to Constants.INCLINE_MAX_VALUE. Its value is
        // stored as-is on the segment.
        inclineSeekBar.setMax(Constants.INCLINE_MAX_VALUE);
        inclineSeekBar.setProgress(1);
        inclineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                inclineTextView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // default incline
        inclineTextView.setText(String.valueOf(inclineSeekBar.getProgress()));

        MaterialButton cancelButton = dialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                isAddDialogOpen = false;
            }
        });

        final MaterialButton materialButton = dialog.findViewById(R.id.add_button);
        Utils.setHaptic(materialButton);
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isValid = true;
                // Both checks run, so a missing pace and a zero time can be flagged together. The
                // dialog stays open until both pass.
                if (paceSelection[0] == -1) {
                    isValid = false;

                    setPaceAnimatorSet.cancel();
                    paceMaterialButton.setBackgroundColor(getResources().getColor(R.color.colorError_50));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    paceMaterialButton.startAnimation(shakeAnimation);
                }

                if (timeSeekBar.getProgress() == 0) {
                    isValid = false;

                    timeSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorError_50), PorterDuff.Mode.ADD);
                    timeSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorError), PorterDuff.Mode.SRC_ATOP);
                    timeValuTextView.setTextColor(getResources().getColor(R.color.colorError));
                }

                if (isValid) {
                    // Editing puts a new RunSegment at the same index instead of changing the old
                    // object. Adding appends one and reports the insert at the last index.
                    if (segment != null) {
                        viewModel.runSegmentArrayList.set(position, new RunSegment(paceSelection[0],
                                timeSeekBar.getProgress() * 30, inclineSeekBar.getProgress()));
                        editRunAdapter.notifyItemChanged(position);
                    } else {
                        viewModel.runSegmentArrayList.add(new RunSegment(paceSelection[0],
                                timeSeekBar.getProgress() * 30, inclineSeekBar.getProgress()));
                        editRunAdapter.notifyItemInserted(viewModel.runSegmentArrayList.size() - 1);
                    }
                    resetRunInformation();

                    dialog.dismiss();
                    isAddDialogOpen = false;
                }
            }
        });

        // Edit mode pre-selects the stored pace using the same code-to-text mapping as the menu. A
        // code outside 1 to 6 leaves paceSelection at -1, so the user has to pick a pace again.
        if (segment != null) {
            switch (segment.getPace()) {
                case 1:
                    paceMaterialButton.setText(getString(R.string.warm_up));
                    paceSelection[0] = 1;
                    paceMaterialButton.setChecked(true);
                    break;
                case 2:
                    paceMaterialButton.setText(getString(R.string.nice_and_steady));
                    paceSelection[0] = 2;
                    paceMaterialButton.setChecked(true);
                    break;
                case 3:
                    paceMaterialButton.setText(getString(R.string.pick_it_up));
                    paceSelection[0] = 3;
                    paceMaterialButton.setChecked(true);
                    break;
                case 4:
                    paceMaterialButton.setText(getString(R.string.to_the_max));
                    paceSelection[0] = 4;
                    paceMaterialButton.setChecked(true);
                    break;
                case 5:
                    paceMaterialButton.setText(getString(R.string.walk_it_out));
                    paceSelection[0] = 5;
                    paceMaterialButton.setChecked(true);
                    break;
                case 6:
                    paceMaterialButton.setText(getString(R.string.cool_down));
                    paceSelection[0] = 6;
                    paceMaterialButton.setChecked(true);
                    break;
            }

            // Integer division turns seconds back into slider steps; for example, 90 s gives
            // progress 3.
            timeSeekBar.setProgress(segment.getTime() / 30);
            setCreateRunTimeTextView(timeValuTextView, timeSeekBar.getProgress());

            inclineSeekBar.setProgress(segment.getIncline());
            inclineTextView.setText(String.valueOf(inclineSeekBar.getProgress()));

            materialButton.setText(getString(R.string.save));
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only add mode plays the pace prompt, because edit mode already has a pace
                // selected.
                if (segment == null) {
                    setPaceAnimatorSet.start();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void copyRunSegment(RunSegment runSegment) {
        // Builds a new segment from the pace, incline and time, and adds it at the end of the
        // list, not next to the original.
        RunSegment copySegment = new RunSegment();
        copySegment.setPace(runSegment.getPace());
        copySegment.setIncline(runSegment.getIncline());
        copySegment.setTime(runSegment.getTime());
        viewModel.runSegmentArrayList.add(copySegment);
        editRunAdapter.notifyItemInserted(viewModel.runSegmentArrayList.size() - 1);
        resetRunInformation();
    }

    /**
     * The parameter is a slider step count: it is multiplied by 30 to get seconds, and then
     * divided by 60, so the variable named seconds ends up holding minutes. Step 1 is written out
     * as 0 min 30 sec. Step 4 gives 2.0 and prints 2 min 0 sec. Step 3 gives 1.5 and goes through
     * Utils.roundNumber with a 30 sec suffix.
     */
    private void setCreateRunTimeTextView(TextView view, int position) {
        double seconds = position * 30;
        try {
            seconds = seconds / 60.0;

            String minStr = getString(R.string.min_abrev);
            if (position == 1) {
                view.setText("0 " + minStr + " 30 " +
                        getString(R.string.sec_abrev));
            } else if (seconds % 1 == 0) {
                view.setText(String.valueOf((int) seconds) + " " + minStr + " 0 " +
                        getString(R.string.sec_abrev));
            } else {
                view.setText(String.valueOf((int) Utils.roundNumber(seconds, 0)) + " " + minStr
                        + " 30 " + getString(R.string.sec_abrev));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests the segments against each chosen type and collects the codes that fail. If any fail it
     * opens the verify dialog listing them and returns false. That dialog can still save, so false
     * only stops the direct save.
     */
    private boolean verifyRunType(final Run run) {
        ArrayList<Integer> invalidTypes = new ArrayList<>();
        boolean valid = true;
        for (Integer type : run.getTypes()) {
            switch (type) {
                case 1:
                    if (!verifyHills(run.getRunSegmentList())) {
                        invalidTypes.add(1);
                        valid = false;
                    }
                    break;
                case 2:
                    if (!verifySprints(run.getRunSegmentList())) {
                        invalidTypes.add(2);
                        valid = false;
                    }
                    break;
                case 3:
                    if (!verifyDistance(run.getRunSegmentList())) {
                        invalidTypes.add(3);
                        valid = false;
                    }
                    break;
            }
        }
        if (!valid) {
            displaySegmentVerifyDialog(run, invalidTypes);
        }
        return valid;
    }

    /**
     * Hills passes if at least one segment has an incline above 1, so a run whose inclines are all
     * 0 or 1 fails.
     */
    private boolean verifyHills(List<RunSegment> runSegments) {
        boolean valid = false;
        for (RunSegment segment : runSegments) {
            if (segment.getIncline() > 1) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Sprints passes if at least one segment uses pace 4 for 60 s or less. For example, pace 4 for
     * 60 s passes, but pace 4 for 90 s on its own fails.
     */
    private boolean verifySprints(List<RunSegment> runSegments) {
        boolean valid = false;
        for (RunSegment segment : runSegments) {
            if ((segment.getPace() == 4)
                    && (segment.getTime() <= 60)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Distance passes if at least one segment lasts 90 s or more with a pace other than 1, 5 or 6.
     * For example, pace 2 for 90 s passes, but pace 6 for 300 s fails.
     */
    private boolean verifyDistance(List<RunSegment> runSegments) {
        boolean valid = false;
        for (RunSegment segment : runSegments) {
            if ((segment.getPace() != 1)
                    && (segment.getPace() != 5)
                    && (segment.getPace() != 6)
                    && (segment.getTime() >= 90)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * A full-screen dialog that cannot be dismissed by the back key or outside taps. Cancel only
     * closes it, and the run stays unsaved; Save closes it and runs saveRun on the current UI
     * state.
     */
    private void displaySegmentVerifyDialog(final Run run, ArrayList<Integer> invalidTypes) {
        final Dialog segmentVerifyDialog = new Dialog(getActivity(), R.style.AlertDialogFullScreen);
        segmentVerifyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        segmentVerifyDialog.setContentView(R.layout.dialog_segment_verify);
        segmentVerifyDialog.setCancelable(false);

        ImageView hillsImageView = segmentVerifyDialog.findViewById(R.id.hills_imageView);
        TextView hillsTitleTextView = segmentVerifyDialog.findViewById(R.id.hillsTitle_textView);
        TextView hillsDescTextView = segmentVerifyDialog.findViewById(R.id.hillsDesc_textView);
        ImageView sprintsImageView = segmentVerifyDialog.findViewById(R.id.sprints_imageView);
        TextView sprintsTitleTextView = segmentVerifyDialog.findViewById(R.id.sprintsTitle_textView);
        TextView sprintsDescTextView = segmentVerifyDialog.findViewById(R.id.sprintsDesc_textView);
        ImageView distanceImageView = segmentVerifyDialog.findViewById(R.id.distance_imageView);
        TextView distanceTitleTextView = segmentVerifyDialog.findViewById(R.id.distanceTitle_textView);
        TextView distanceDescTextView = segmentVerifyDialog.findViewById(R.id.distanceDesc_textView);

        // default to no showing
        hillsImageView.setVisibility(View.GONE);
        hillsTitleTextView.setVisibility(View.GONE);
        hillsDescTextView.setVisibility(View.GONE);
        sprintsImageView.setVisibility(View.GONE);
        sprintsTitleTextView.setVisibility(View.GONE);
        sprintsDescTextView.setVisibility(View.GONE);
        distanceImageView.setVisibility(View.GONE);
        distanceTitleTextView.setVisibility(View.GONE);
        distanceDescTextView.setVisibility(View.GONE);

        // Shows the image, title and description only for the types that failed.
        for (Integer type : invalidTypes) {
            switch (type) {
                case 1:
                    hillsImageView.setVisibility(View.VISIBLE);
                    hillsTitleTextView.setVisibility(View.VISIBLE);
                    hillsDescTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sprintsImageView.setVisibility(View.VISIBLE);
                    sprintsTitleTextView.setVisibility(View.VISIBLE);
                    sprintsDescTextView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    distanceImageView.setVisibility(View.VISIBLE);
                    distanceTitleTextView.setVisibility(View.VISIBLE);
                    distanceDescTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        MaterialButton cancelButton = segmentVerifyDialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                segmentVerifyDialog.dismiss();
            }
        });

        MaterialButton saveButton = segmentVerifyDialog.findViewById(R.id.save_button);
        Utils.setHaptic(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                segmentVerifyDialog.dismiss();
                saveRun();
            }
        });

        segmentVerifyDialog.show();
    }

    /**
     * A one-off elastic bounce of the fab, played when it is tapped.
     */
    public void animateRunButton() {
        Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce2);
        ElasticAnimation interpolator = new ElasticAnimation(0.05, 100);
        bounce.setInterpolator(interpolator);
        fab.startAnimation(bounce);
    }

    /**
     * Either fades and scales the add hint in over 2 s, then starts the fab attention animation,
     * or fades it out over 250 ms. Any running hint animation is cleared first, so a show and a
     * hide never overlap.
     */
    public void animateHint(boolean show) {

        if (addItemHint != null) {
            addItemHint.clearAnimation();
        }

        if (show) {
            AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_center);
            BetterBounceInterpolator interpolator1 = new BetterBounceInterpolator(1, 0);
            scaleAnimation.setInterpolator(interpolator1);

            hintAnimationSet = new AnimationSet(false);
            hintAnimationSet.addAnimation(fadeAnimation);
            hintAnimationSet.addAnimation(scaleAnimation);
            hintAnimationSet.setDuration(2000);
            // fillAfter keeps the hint at its final state once the set ends.
            hintAnimationSet.setFillAfter(true);
            hintAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    addItemHint.setVisibility(View.VISIBLE);
                    addItemHint.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sets the flag before the call, because animateAddItemButton does nothing
                    // unless it is set.
                    okToAnimatePlusButton = true;
                    animateAddItemButton();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            addItemHint.startAnimation(hintAnimationSet);
        } else {
            // At the end the view's own alpha is set to 0 and it is made invisible, so it stays
            // hidden once the animation is gone.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    addItemHint.setAlpha(0f);
                    addItemHint.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            addItemHint.startAnimation(alphaAnimation);
        }
    }

    /**
     * Runs only while attached, with the flag set and no segment dialog open. It scales the fab
     * down to 0.6 over 300 ms and back over 400 ms, while fading its colour filter over 700 ms.
     * Then it chains a shrink, an elastic bounce and a fade to white, and clears the flag at the
     * end so it won't repeat until the hint is shown again.
     */
    private void animateAddItemButton() {
        try {
            if ((getActivity() != null) && okToAnimatePlusButton && !isAddDialogOpen) {
                ObjectAnimator xHalf = ObjectAnimator.ofFloat(fab, "scaleX", 0.6f);
                ObjectAnimator yHalf = ObjectAnimator.ofFloat(fab, "scaleY", 0.6f);
                xHalf.setDuration(300);
                yHalf.setDuration(300);
                ObjectAnimator xFull = ObjectAnimator.ofFloat(fab, "scaleX", 1);
                ObjectAnimator yFull = ObjectAnimator.ofFloat(fab, "scaleY", 1);
                xFull.setDuration(400);
                yFull.setDuration(400);

                // The two zero values are placeholders that setObjectValues replaces. The animator
                // sets the colour filter on the fab through its setter.
                ObjectAnimator iconColorAnim = ObjectAnimator.ofObject(fab, "colorFilter",
                        new ArgbEvaluator(), 0, 0);
                iconColorAnim.setObjectValues(getResources().getColor(R.color.colorSecondary),
                        getResources().getColor(R.color.colorPrimaryVariant));
                iconColorAnim.setDuration(700);

                iconColorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        fab.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Checks again, because the flag or the attachment may have changed during
                        // the 700 ms colour fade.
                        if (okToAnimatePlusButton && (getContext() != null)) {
                            Animation shrinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink);
                            shrinkAnimation.setDuration(500);
                            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Animation bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce2);
                                    bounceAnimation.setDuration(1000);
                                    ElasticAnimation interpolator = new ElasticAnimation(0.2, 20);
                                    bounceAnimation.setInterpolator(interpolator);
                                    bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ObjectAnimator colorAnimator = ObjectAnimator.ofObject(fab, "colorFilter",
                                                    new ArgbEvaluator(), 0, 0);
                                            colorAnimator.setObjectValues(getResources().getColor(R.color.colorPrimaryVariant), Color.WHITE);
                                            colorAnimator.setDuration(400);

                                            colorAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) { }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    // Clearing the flag here means a later start-button
                                                    // press with no segments won't animate until the
                                                    // hint sets the flag again.
                                                    okToAnimatePlusButton = false;
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) { }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) { }
                                            });

                                            colorAnimator.start();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    fab.startAnimation(bounceAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            fab.startAnimation(shrinkAnimation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                AnimatorSet halfSet = new AnimatorSet();
                halfSet.playTogether(xHalf, yHalf);
                AnimatorSet fullSet = new AnimatorSet();
                fullSet.playTogether(xFull, yFull);

                AnimatorSet reboundAnimation = new AnimatorSet();
                // fullSet starts after halfSet, so the scale takes 700 ms and lines up with the
                // 700 ms colour animation played alongside it.
                reboundAnimation.play(fullSet).after(halfSet);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(iconColorAnim, reboundAnimation);

                set.start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getReturnTransition() {
        // The fade is inflated anew each time the framework asks for the return transition.
        return TransitionInflater.from(getContext()).inflateTransition(R.transition.fade);
    }

    /**
     * Called after every change to the segment list, both here and from the adapter rows. It
     * refreshes the count, total time and chart, and shows the hint and the empty text only when
     * the list is empty.
     */
    @Override
    public void resetRunInformation() {
        segmentsTextView.setText(String.valueOf(viewModel.runSegmentArrayList.size()));
        setTimeTextView(timeValueTextView);
        resetChart();
        if (viewModel.runSegmentArrayList.size() > 0) {
            animateHint(false);
            Utils.fadeView(getContext(), noRunSegmentsTextView, false, 250);
        } else {
            animateHint(true);
            Utils.fadeView(getContext(), noRunSegmentsTextView, true, 1000);
        }
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Lets a row start a drag, for example from a handle, through the helper that setup
        // attached to the list.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnEditRunFragmentListener, or attaching throws. saveRun
        // sends the saved run to it.
        if (context instanceof OnEditRunFragmentListener) {
            listener = (OnEditRunFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEditRunFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Hides the overlay, removes the looping callback before stopping the spinner so it does not
     * start again, and passes the run to the host activity. It then stores the updateRun flag and
     * run id, selects the run page and goes back. The NullPointerException catch covers an
     * activity that has already gone.
     */
    private void doneSaving() {
        try {
            savingConstraintLayout.setVisibility(View.GONE);
            if (loadingAnimation.isRunning()) {
                loadingAnimation.clearAnimationCallbacks();
                loadingAnimation.stop();
            }
            loadingImageView.setVisibility(View.GONE);
            ((MainActivity) getActivity()).updateAllLists(viewModel.run);
            // commit writes synchronously, so the flags are on disk before the back navigation.
            prefEditor.putBoolean("updateRun", true).commit();
            prefEditor.putString("updateRunId", viewModel.run.getRunId()).commit();
            ((MainActivity) getActivity()).setCurrentPage(MainActivity.PAGE_RUN);

            getActivity().onBackPressed();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The database's save-finished callback; this is what ends the saving state that saveRun
     * began.
     */
    @Override
    public void onSavedMyRun() {
        doneSaving();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the values that onCreate reads only on the first, uninitialized pass, so onResume
        // can bring them back after recreation.
        stateBundle = new Bundle();
        stateBundle.putBoolean("isNewRun", isNewRun);
        stateBundle.putSerializable("runPosition", runPosition);
        stateBundle.putSerializable("argPage", page);
        stateBundle.putSerializable("position", position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when newInstance has just cleared the bundle, so a new screen keeps its own
        // arguments.
        if (stateBundle != null) {
            isNewRun = stateBundle.getBoolean("isNewRun");
            runPosition = stateBundle.getInt("runPosition");
            page = stateBundle.getInt("argPage");
            position = stateBundle.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Clears the outgoing bundle and stores only isFragmentActive, which onActivityCreated
        // reads back. The super call then adds the fragment's own state.
        outState.clear();
        outState.putBoolean("isFragmentActive", isFragmentActive);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).animateNavBar(false);
        super.onDestroy();
        // Removes the toggle listeners so they don't fire against a destroyed fragment.
        if (typeGroup != null) {
            typeGroup.clearOnButtonCheckedListeners();
        }
    }

    /**
     * Maps a pace code to a chart height: 1, 5 and 6 give 3, 2 gives 5, 3 gives 7, 4 gives 9, and
     * any other value gives 0.
     */
    private int getLevelValue(int pace) {
        int value;
        switch (pace) {
            case 1:
                value = 3;
                break;
            case 2:
                value = 5;
                break;
            case 3:
                value = 7;
                break;
            case 4:
                value = 9;
                break;
            case 5:
                value = 3;
                break;
            case 6:
                value = 3;
                break;
            default:
                value = 0;
        }
        return value;
    }

    /**
     * Maps a toggle button id to type code 1, 2 or 3, the codes that verifyRunType checks; any
     * other id gives -1.
     */
    private int getType(int buttonId) {
        switch (buttonId) {
            case R.id.hills_button:
                return 1;
            case R.id.sprints_button:
                return 2;
            case R.id.distance_button:
                return 3;
        }
        return -1;
    }

    /**
     * The inverse of getType, used to restore the checked toggles; a type outside 1 to 3 gives -1.
     */
    private int getTypeId(int type) {
        switch (type) {
            case 1:
                return R.id.hills_button;
            case 2:
                return R.id.sprints_button;
            case 3:
                return R.id.distance_button;
        }
        return -1;
    }

    /**
     * The database callbacks from here on do nothing on this screen; onSavedMyRun above is the one
     * that acts.
     */
    @Override
    public void onSavedToDatabase(boolean result) {
    }

    @Override
    public void onDeleteRunFromDatabase() {
    }

    @Override
    public void onFavSavedToDatabase() {
    }

    @Override
    public void onHistorySavedToDatabase() {
    }

    @Override
    public void onSharedToDatabase() {
    }

    @Override
    public void onGetRunFromDatabase(Run run) {
    }

    @Override
    public void onGetDefaultRunFromDatabase(Run run) {
    }

    @Override
    public void onGetRunsFromDatabase(HashMap<String, Run> runsHashMap, int page, int pageCount) {
    }

    @Override
    public void onGetDefaultRunsFromDatabase(ArrayList<Run> runs, int page, int pageCount) {
    }

    @Override
    public void onAddedTotalRuns() {
    }

    @Override
    public void onSaveFailed() {
    }

    @Override
    public void onDeleteFailed() {
    }

    @Override
    public void onFavSaveFailed() {
    }

    @Override
    public void onHistorySaveFailed() {
    }

    @Override
    public void onShareFailed() {
    }

    @Override
    public void onGetTipsFromDatabase(ArrayList<Tip> tips, int page, int pageCount) {
    }

    @Override
    public void onGetVoicesFromDatabase(ArrayList<Voice> voices) {
    }

    @Override
    public void onGetStretchesFromDatabase(ArrayList<Stretch> stretches, int page, int pageCount) {
    }

    @Override
    public void onGetNewsFromDatabase(ArrayList<News> newsArrayList) {
    }

    @Override
    public void onReferralAdded() {
    }

    @Override
    public void onGetUpgradePrompts(UpgradePromptList upgradePromptList) {
    }

    @Override
    public void onGetSalesDatabase(ArrayList<Sale> sales, int page, int pageCount) {
    }

    @Override
    public void onGetUserFromDatabase(User user, int page, int pageCount) {
    }

    /**
     * The host activity gets the filled run and the new-run flag from saveRun before the database
     * save starts.
     */
    public interface OnEditRunFragmentListener {
        void onSavedToMyRuns(Run run, boolean isNewRun);
    }
}
