/*
 * Runs the workout as a one-second tick on the main thread. The segment clock itself is read from
 * two prefs and elapsedRealtime, so a late or missed tick loses no time. startRun resets the
 * totals and calls startSegment. startSegment writes the clock, picks the opening clips and
 * prepares the next segment's clips. onTick fires each announcement whose threshold was crossed
 * and calls endSegment when time runs out. endSegment either starts the next segment or calls
 * finishRun, which updates and saves the user and sets the result. The view model carries the run,
 * the completed segments, the totals and the voice objects across recreation, so onCreate either
 * starts a fresh run or picks up the running one. Pause, skip, stop and the service's stop
 * broadcast all go through the same prefs clock and completion steps.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.HeartRate;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.database.TreadrDatabase;
import com.peltera.runwithtreadr.services.WorkoutService;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.GoogleFit;
import com.peltera.runwithtreadr.utils.TrainerVoice;
import com.peltera.runwithtreadr.utils.TrainerVoiceAdditional;
import com.peltera.runwithtreadr.utils.TreadRBadge;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewholders.RunSegmentViewHolder;
import com.peltera.runwithtreadr.viewmodels.RunActivityViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The workout screen. RunFragment starts it for request 10010 with "argUser", "argRun", "argPage",
 * "position" and "isRunTheSame". It times the segments, has the trainer voice announce them through
 * WorkoutService, asks the watch for steps and heart rate, and at the end puts the run first in the
 * user's history, saves it and returns "argUser", "argRun" and "argRunHistory" to MainActivity.
 * The clock of the current segment is kept in the prefs "workoutTimeLeft" (milliseconds left when
 * the segment last started or paused) and "workoutStartTime" (elapsedRealtime of that start, 0
 * while paused).
 */
public class RunActivity extends AppCompatActivity implements TrainerVoice.OnTrainerVoiceListener,
        TrainerVoiceAdditional.OnTrainerVoiceListener {

    private final String TAG = "RunActivity";
    /**
     * Only how often onTick runs. Elapsed time always comes from elapsedRealtime, never from
     * counting ticks.
     */
    private static final long TICK_MILLIS = 1000;
    /**
     * Segments shorter than this get no encouragement half way through.
     */
    private static final int ENCOURAGEMENT_MIN_SECONDS = 60;
    /**
     * Points in seconds of run time left. onTick checks them in this order, so points crossed in
     * the same tick play in the order 120, 60, 30.
     */
    private static final int[] TIME_LEFT_SECONDS = {120, 60, 30};

    /**
     * Static, but reassigned in every onCreate. The pause, resume and segment writes commit
     * through this editor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private RunActivityViewModel viewModel;

    /**
     * page and position are used only for the transition names and the author rule in setupViews.
     */
    private int page;
    private int position;
    /**
     * false marks a changed run. finishRun then saves it under a new id, and the flag is also
     * passed into the new RunHistory.
     */
    private boolean isRunTheSame;

    /**
     * The tick runs on the main thread, so onTick can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds from the start of the prepared pre-segment clips to the end of their countdown,
     * or -1 until TrainerVoice has measured them. Unmeasured clips start as the segment ends.
     */
    private volatile int preSegmentOffset = -1;
    // Clock values of the last tick, to see which announcement points were passed since
    private long lastSegmentElapsed;
    private long lastRunPosition;
    private long lastRunTimeLeft;
    /**
     * Half of the segment and half of the run, in ms. startTicking sets them from Utils.findHalf
     * of the seconds, and onTick compares the elapsed values against them.
     */
    private long segmentHalf;
    private long runHalf;
    /**
     * onCreate can finish and return before registering, so onDestroy must know whether there is
     * anything to unregister.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Once the service has ended itself, no notification update, voice call or stopService reaches
     * it again.
     */
    private boolean isServiceStopped = false;

    private TextView levelTextView;
    private TextView paceDescTextView;
    private TextView paceValueTextView;
    private TextView inclineValueTextView;
    private TextView segmentTimeTextView;
    private TextView timeTextView;
    private TextView distanceTextView;
    private TextView caloriesTextView;
    private TextView stepsTextView;
    private TextView heartRateTextView;
    private RecyclerView recyclerView;
    private RunSegmentAdapter runSegmentAdapter;
    private Button startButton;
    /**
     * Created on the first volume key and then reused for later key presses.
     */
    private Dialog volumeDialog;

    /**
     * WorkoutService broadcasts "actionStopRun" when its notification's Stop is pressed or the task
     * is removed, and stops itself: the run ends early and what was run is saved.
     */
    private final BroadcastReceiver stopRunReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "stopRunReceiver onReceive: ");
            // Set before stopRun, so that finishRun plays and stops no voice on the service that
            // is already gone.
            isServiceStopped = true;
            stopRun();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted first: a new segment, a pause or the end replaces or removes it
            handler.postDelayed(this, TICK_MILLIS);
            onTick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme applied before super.onCreate so that it reaches the inflated views.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);

        viewModel = ViewModelProviders.of(this).get(RunActivityViewModel.class);

        Intent intent = getIntent();
        // These extras are read on every creation, because they are not kept in the view model.
        page = intent.getIntExtra("argPage", 0);
        position = intent.getIntExtra("position", 0);
        isRunTheSame = intent.getBooleanExtra("isRunTheSame", true);
        // initialized is set in startRun. A screen that finishes early here leaves it false, and
        // the later guards rely on that.
        if (!viewModel.initialized) {
            viewModel.user = (User) intent.getSerializableExtra("argUser");
            viewModel.originalRun = (Run) intent.getSerializableExtra("argRun");
            // A watch result or a notification tap with no workout going has nothing to show
            if (viewModel.user == null || viewModel.originalRun == null
                    || viewModel.originalRun.getRunSegmentList().size() == 0) {
                finish();
                return;
            }
            // The workout changes viewModel.run: statuses, and for a changed run a new id in
            // finishRun. originalRun keeps the incoming id that setupViews needs for the
            // transition names.
            viewModel.run = Run.copy(viewModel.originalRun);
            viewModel.runSegmentList = viewModel.run.getRunSegmentList();
            // Every segment starts with the normal status, whatever the incoming run had.
            for (RunSegment runSegment : viewModel.runSegmentList) {
                runSegment.setStatus(Constants.RUN_STATUS_NORMAL);
            }
        }

        // A recreated screen keeps the voice of the running workout; only the listener is new
        boolean additionalVoice = viewModel.initialized ? viewModel.trainerVoiceAdditional != null
                : sharedPrefs.getInt("trainerVoiceSelection", 0) == 2;
        if (additionalVoice) {
            viewModel.trainerVoiceAdditional = new TrainerVoiceAdditional(getApplicationContext(), this,
                    viewModel.user, !viewModel.initialized);
        } else {
            viewModel.trainerVoice = new TrainerVoice(getApplicationContext(), this, viewModel.user,
                    !viewModel.initialized);
        }

        setupViews();

        IntentFilter filter = new IntentFilter(Constants.ACTION_STOP_RUN);
        // RECEIVER_NOT_EXPORTED, available from API 33, limits the receiver to broadcasts sent
        // from within this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stopRunReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopRunReceiver, filter);
        }
        isReceiverRegistered = true;

        // On recreation the run goes on from the view model and prefs. A finished run sets its
        // result again on the new instance and shows the complete dialog again; a paused run shows
        // Resume and does not tick.
        if (!viewModel.initialized) {
            startRun();
        } else {
            if (savedInstanceState != null) {
                // The measured offset lives only in this activity, so it is restored from the
                // bundle.
                preSegmentOffset = savedInstanceState.getInt("preSegmentOffset", -1);
            }
            updateSegmentViews();
            updateTimeViews();
            if (isRunFinished()) {
                setRunResult();
                displayCompleteDialog();
            } else {
                startButton.setText(isPaused() ? R.string.run_resume : R.string.run_pause);
                if (!isPaused()) {
                    startTicking();
                }
            }
        }
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.run_workout));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        View toolbarShadow = findViewById(R.id.toolbarShadow);
        View mainCardLayout = findViewById(R.id.mainCard_layout);
        TextView runNameTextView = findViewById(R.id.runName_textView);
        TextView authorTextView = findViewById(R.id.author_textView);
        TextView authorValueTextView = findViewById(R.id.authorValue_textView);
        TextView typesTextView = findViewById(R.id.types_textView);
        levelTextView = findViewById(R.id.level_textView);
        paceDescTextView = findViewById(R.id.paceDesc_textView);
        paceValueTextView = findViewById(R.id.paceValue_textView);
        inclineValueTextView = findViewById(R.id.inclineValue_textView);
        segmentTimeTextView = findViewById(R.id.segmentTimeValue_textView);
        timeTextView = findViewById(R.id.timeValue_textView);
        distanceTextView = findViewById(R.id.distanceValue_textView);
        caloriesTextView = findViewById(R.id.caloriesValue_textView);
        stepsTextView = findViewById(R.id.stepsValue_textView);
        heartRateTextView = findViewById(R.id.heartRateValue_textView);
        recyclerView = findViewById(R.id.run_recyclerView);
        startButton = findViewById(R.id.start_button);
        Button skipButton = findViewById(R.id.skip_button);
        Button stopButton = findViewById(R.id.stop_button);

        // The names RunFragment gives the views it hands over in the shared-element transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // originalRun's id is used here, which still matches RunFragment's names after
            // finishRun has given a changed run a new id.
            String suffix = viewModel.originalRun.getRunId() + "_" + page + "_" + position;
            toolbar.setTransitionName("toolbar");
            toolbarShadow.setTransitionName("toolbarShadow");
            mainCardLayout.setTransitionName("mainCardLayout" + suffix);
            runNameTextView.setTransitionName("runName" + suffix);
            authorTextView.setTransitionName("author" + suffix);
            authorValueTextView.setTransitionName("authorValue" + suffix);
            recyclerView.setTransitionName("runRecyclerView" + suffix);
            startButton.setTransitionName("startButton");
        }

        runNameTextView.setText(viewModel.run.getRunName());
        // As on RunFragment: the author shows for shared runs, except on My Runs (page 7)
        if (!viewModel.run.isShared() || page == Constants.RUN_CARD_MY_RUN) {
            authorTextView.setVisibility(View.GONE);
            authorValueTextView.setVisibility(View.GONE);
        } else {
            authorValueTextView.setText(viewModel.run.getCreatorName());
        }
        // Type names are joined with ", ", and types that give an empty string are skipped. For
        // example, types A and B where B has no text show as "A".
        StringBuilder types = new StringBuilder();
        for (int type : viewModel.run.getTypes()) {
            String typeString = Utils.getTypeString(this, type);
            if (typeString.length() > 0) {
                types.append(types.length() > 0 ? ", " : "").append(typeString);
            }
        }
        typesTextView.setText(types.toString());

        // The adapter shares viewModel.runSegmentList, so a changed status shows after
        // notifyItemChanged.
        runSegmentAdapter = new RunSegmentAdapter(this, viewModel.user, viewModel.runSegmentList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(runSegmentAdapter);

        Utils.setHaptic(startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the run ends, the start button does nothing.
                if (isRunFinished()) {
                    return;
                }
                if (isPaused()) {
                    resumeRun();
                } else {
                    pauseRun();
                }
            }
        });
        Utils.setHaptic(skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A skip ends the current segment with the time run so far and starts the next
                // one.
                if (!isRunFinished()) {
                    endSegment(Constants.RUN_STATUS_SKIPPED);
                }
            }
        });
        Utils.setHaptic(stopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayStopDialog();
            }
        });
    }

    //==============================================================================================
    // The clock

    private void startRun() {
        Log.d(TAG, "startRun: ");
        // Fresh lists and a fresh RunHistory with zero totals. Its stride comes from the runStride
        // pref and is used for every pace conversion in this run.
        viewModel.completedRunSegmentList = new ArrayList<>();
        viewModel.completedSegmentStatusList = new ArrayList<>();
        viewModel.heartRateList = new ArrayList<>();
        viewModel.runHistory = new RunHistory(viewModel.run.getRunId(), 0, !isRunTheSame, 0,
                sharedPrefs.getInt("runStride", Constants.RUN_STRIDE_DEFAULT), 0f, 0f, 0, viewModel.heartRateList, null);
        viewModel.googleFit = new GoogleFit(this);
        // Set before startSegment, so that the guards used by stop, back and the watch results see
        // a running workout.
        viewModel.initialized = true;

        if (viewModel.googleFit.isWatchAvailable()) {
            viewModel.googleFit.sendRequest(Constants.ACTION_REQUEST_STEPS);
            viewModel.googleFit.sendRequest(Constants.ACTION_REQUEST_HEART_RATE);
        }
        // A non-zero start time is written first because startSegment takes its paused state from
        // this pref. Without it, a 0 left by a pause or a key removed by an earlier finishRun
        // would start the first segment paused.
        prefEditor.putLong("workoutStartTime", SystemClock.elapsedRealtime()).commit();
        startSegment(false);
    }

    /**
     * Starts the segment after the completed ones, keeping the clock paused if it was. The first
     * segment gets the start-of-run clips and a segment reached by a skip the post-segment clips;
     * any other segment had its pre-segment clips before it began. The next segment's pre-segment
     * clips are prepared here so that their length can be measured in time.
     */
    private void startSegment(boolean isSkipped) {
        // The segment to run is always the one at the completed count, so segments run strictly in
        // list order.
        int index = viewModel.completedRunSegmentList.size();
        RunSegment segment = viewModel.runSegmentList.get(index);
        RunSegment nextSegment = getSegment(index + 1);
        viewModel.currentRunSegment = segment;
        segment.setStatus(Constants.RUN_STATUS_RUNNING);
        runSegmentAdapter.notifyItemChanged(index);
        recyclerView.scrollToPosition(index);

        // The full segment length in ms. A paused run stays paused with the full time (start 0);
        // otherwise the clock starts now.
        prefEditor.putLong("workoutTimeLeft", segment.getTime() * 1000L);
        prefEditor.putLong("workoutStartTime", isPaused() ? 0 : SystemClock.elapsedRealtime());
        prefEditor.commit();

        // Segment 0 gets the start-of-run clips. A skip first stops whatever is playing and then
        // plays the post-segment clips. A segment reached normally gets nothing here, because its
        // clips already played from onTick.
        if (index == 0) {
            playStartRun(segment, nextSegment);
        } else if (isSkipped) {
            stopPlayer();
            playPostSegment(segment, nextSegment);
        }

        // The previous prepared clips and their measured offset are dropped, so that an old
        // measurement never times the new clips. onOffsetReady supplies the new offset.
        viewModel.runSegmentVoiceFileList = null;
        viewModel.runSegmentVoiceFileListUri = null;
        preSegmentOffset = -1;
        if (nextSegment != null) {
            // The clips are for nextSegment; the segment after it, which may be null, is passed
            // along with them.
            prepareNextPreSegment(nextSegment, getSegment(index + 2));
        }

        updateNotification();
        updateSegmentViews();
        updateTimeViews();
        if (!isPaused()) {
            startTicking();
        }
    }

    private void startTicking() {
        // The last-tick values are re-based on the current clock. A new instance would otherwise
        // start with zeros and replay passed points; for example, lastSegmentElapsed 0 would fire
        // the encouragement again after a rotation. Points passed while paused are not replayed
        // either.
        long segmentTimeLeft = getSegmentTimeLeft();
        lastSegmentElapsed = viewModel.currentRunSegment.getTime() * 1000L - segmentTimeLeft;
        lastRunTimeLeft = segmentTimeLeft + getTimeAfterCurrent();
        lastRunPosition = getRunTime() * 1000L - lastRunTimeLeft;
        segmentHalf = Utils.findHalf(viewModel.currentRunSegment.getTime()) * 1000L;
        runHalf = Utils.findHalf(getRunTime()) * 1000L;
        // Removing any pending tick first keeps exactly one tick chain running.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /**
     * Plays the announcements whose point was passed since the last tick: the encouragement half
     * way through a segment, half way through the run, 2 min, 1 min and 30 s left, and the next
     * segment's clips so that their countdown ends with this segment. Then ends the segment when
     * its time is up.
     */
    private void onTick() {
        int index = viewModel.completedRunSegmentList.size();
        RunSegment segment = viewModel.currentRunSegment;
        RunSegment nextSegment = getSegment(index + 1);
        long segmentTimeLeft = getSegmentTimeLeft();
        // For example, with segments of 300, 200 and 100 s on segment 0 and 120000 ms left:
        // segmentElapsed is 180000, runTimeLeft is 120000 + 300000 = 420000, and runPosition is
        // 600000 - 420000 = 180000.
        long segmentElapsed = segment.getTime() * 1000L - segmentTimeLeft;
        long runTimeLeft = segmentTimeLeft + getTimeAfterCurrent();
        long runPosition = getRunTime() * 1000L - runTimeLeft;

        // Each point fires once, on the tick where the value moves from below the mark to at or
        // above it.
        if (segment.getTime() >= ENCOURAGEMENT_MIN_SECONDS
                && lastSegmentElapsed < segmentHalf && segmentElapsed >= segmentHalf) {
            playEncouragement(segment, nextSegment);
        }
        if (lastRunPosition < runHalf && runPosition >= runHalf) {
            playHalfWayDoneRun();
        }
        for (int seconds : TIME_LEFT_SECONDS) {
            // For example, lastRunTimeLeft 60400 and runTimeLeft 59400 cross the 60 s point, so
            // that clip plays once.
            if (lastRunTimeLeft > seconds * 1000L && runTimeLeft <= seconds * 1000L) {
                playTimeLeft(seconds);
            }
        }
        // The prepared clips start when the segment's time left falls to the measured offset; an
        // offset of 8000 starts them 8 s before the end. While the offset is still -1, it counts
        // as 0, so the clips start as the segment ends. playPreSegment clears the lists, so the
        // clips play only once.
        if ((viewModel.runSegmentVoiceFileList != null || viewModel.runSegmentVoiceFileListUri != null)
                && segmentTimeLeft <= Math.max(preSegmentOffset, 0)) {
            playPreSegment();
        }
        lastSegmentElapsed = segmentElapsed;
        lastRunPosition = runPosition;
        lastRunTimeLeft = runTimeLeft;

        // A late tick can leave the time below zero. completeSegment clamps it, so the segment
        // counts its full length.
        if (segmentTimeLeft <= 0) {
            endSegment(Constants.RUN_STATUS_COMPLETE);
        } else {
            updateTimeViews();
        }
    }

    private void pauseRun() {
        Log.d(TAG, "pauseRun: ");
        // The time left is frozen, and a start time of 0 marks the pause for isPaused and
        // getSegmentTimeLeft.
        prefEditor.putLong("workoutTimeLeft", getSegmentTimeLeft());
        prefEditor.putLong("workoutStartTime", 0);
        prefEditor.commit();
        handler.removeCallbacks(tick);
        pausePlayer();
        startButton.setText(R.string.run_resume);
    }

    private void resumeRun() {
        Log.d(TAG, "resumeRun: ");
        // The start time is reset to now while the stored time left stays unchanged, so the paused
        // span is not counted.
        prefEditor.putLong("workoutStartTime", SystemClock.elapsedRealtime()).commit();
        startTicking();
        resumePlayer();
        startButton.setText(R.string.run_pause);
    }

    /**
     * Completes the current segment with its status and goes on with the next segment, or
     * finishes the run after the last one.
     */
    private void endSegment(int status) {
        completeSegment(status);
        if (viewModel.completedRunSegmentList.size() < viewModel.runSegmentList.size()) {
            // Only a skip makes startSegment play the post-segment clips.
            startSegment(status == Constants.RUN_STATUS_SKIPPED);
        } else {
            finishRun(true);
        }
    }

    /**
     * Adds what was run of the current segment to the totals and gives it its status.
     */
    private void completeSegment(int status) {
        RunSegment segment = viewModel.currentRunSegment;
        // Clamped at 0 so that an overrun does not count past the segment. For example, a 300 s
        // segment skipped with 100000 ms left adds 200 s, and one ended at -400 ms adds 300 s.
        long segmentTimeLeft = Math.max(getSegmentTimeLeft(), 0);
        addToRunHistory(segment, (int) ((segment.getTime() * 1000L - segmentTimeLeft) / 1000));
        segment.setStatus(status);
        viewModel.completedRunSegmentList.add(segment);
        viewModel.completedSegmentStatusList.add(status);
        // Segments complete in order, so the new count minus one is this segment's row.
        runSegmentAdapter.notifyItemChanged(viewModel.completedRunSegmentList.size() - 1);
    }

    /**
     * Ends the run early (the stop button, or WorkoutService's stop): the current segment counts
     * as skipped with the time run so far, the segments not reached keep the normal status.
     */
    private void stopRun() {
        // Nothing happens before a run starts or after it ends, for example when the stop dialog
        // and the service's broadcast both arrive.
        if (!viewModel.initialized || isRunFinished()) {
            return;
        }
        completeSegment(Constants.RUN_STATUS_SKIPPED);
        finishRun(false);
    }

    /**
     * Distance in miles and calories from the segment's pace in mph for the runner's stride.
     */
    private void addToRunHistory(RunSegment segment, int seconds) {
        // The pace is converted to mph with this run's stride. Time, distance and calories are
        // then added to the running totals.
        float mph = Utils.getPaceUserPrefValue(viewModel.runHistory.getWorkoutStride(), segment.getPace(), true, viewModel.user);
        RunHistory runHistory = viewModel.runHistory;
        runHistory.setTimeInSeconds(runHistory.getTimeInSeconds() + seconds);
        runHistory.setDistance(runHistory.getDistance() + (float) Utils.calculateDistance(mph, seconds));
        runHistory.setCaloriesBurned(runHistory.getCaloriesBurned()
                + Utils.calculateCaloriesBurned(mph, segment.getIncline(), getWeightInKg(), seconds));
    }

    //==============================================================================================
    // The end

    /**
     * Builds the history entry, puts it first in the user's history, raises the totals and saves
     * them, shows the new badges and sets the result for MainActivity.
     */
    private void finishRun(boolean isComplete) {
        Log.d(TAG, "finishRun: complete " + isComplete);
        // The prefs clock is removed, so isPaused reads true from now on. startRun writes a new
        // start time because of this.
        handler.removeCallbacks(tick);
        prefEditor.remove("workoutTimeLeft").remove("workoutStartTime").commit();
        // Tells the watch to stop sending heart rate.
        if (viewModel.googleFit.isWatchAvailable()) {
            viewModel.googleFit.sendRequest(Constants.ACTION_REQUEST_HEART_RATE_STOP);
        }
        if (!isServiceStopped) {
            if (isComplete) {
                playEndRun();
            } else {
                stopPlayer();
            }
        }

        User user = viewModel.user;
        TreadrDatabase treadrDatabase = new TreadrDatabase(this, null);
        // A changed run is a new run: it gets its own id in collectionRuns, where the history
        // looks it up, and RunFragment can later save it to My Runs under that id
        if (!isRunTheSame) {
            Run newRun = viewModel.run;
            newRun.setRunId(Utils.createRunId());
            // The new run starts with no reviews, this user as creator, and not shared or default.
            newRun.getReviewList().clear();
            newRun.setCreatorName(user.getDisplayName());
            newRun.setCreatorUserId(user.getUserId());
            newRun.setShared(false);
            newRun.setDefaultRun(false);
            treadrDatabase.saveRunToRuns(newRun, false, null);
        }

        RunHistory runHistory = viewModel.runHistory;
        // The statuses are padded with normal for segments never reached. For example, five
        // segments stopped during the third give complete, complete, skipped, normal, normal.
        List<Integer> segmentStatusList = new ArrayList<>(viewModel.completedSegmentStatusList);
        while (segmentStatusList.size() < viewModel.runSegmentList.size()) {
            segmentStatusList.add(Constants.RUN_STATUS_NORMAL);
        }
        runHistory.setSegmentStatusList(segmentStatusList);
        // Set after the possible new id, so the history points at the run that was saved.
        runHistory.setRunId(viewModel.run.getRunId());
        // Setting the date is what makes isRunFinished true from here on.
        runHistory.setDate(System.currentTimeMillis());

        // Index 0, so the newest run comes first in the history.
        user.getRunHistoryList().add(0, runHistory);
        user.setDistanceTotal(user.getDistanceTotal() + runHistory.getDistance());
        user.setCaloriesBurnedTotal(user.getCaloriesBurnedTotal() + runHistory.getCaloriesBurned());
        user.setStepTotal(user.getStepTotal() + runHistory.getSteps());
        user.setActiveTimeTotal(user.getActiveTimeTotal() + runHistory.getTimeInSeconds());
        user.setCompleteRunQty(user.getCompleteRunQty() + 1);
        user.setRunQty(user.getRunQty() + 1);
        treadrDatabase.saveHistoryToDatabase(user);
        treadrDatabase.saveRunQtyDatabase(user);

        // Badges are computed from the totals just raised.
        TreadRBadge treadRBadge = new TreadRBadge(user);
        List<Integer> badgesEarned = treadRBadge.getBadgesEarned();
        user.setBadge(treadRBadge.getNewBadge());

        setRunResult();
        updateTimeViews();
        displayCompleteDialog();
        for (int badgeType : badgesEarned) {
            Utils.displayBadgeDialog(this, badgeType);
        }
    }

    /**
     * Called again on recreation of a finished run, because the new instance has no result set.
     */
    private void setRunResult() {
        Intent data = new Intent();
        data.putExtra("argUser", viewModel.user);
        data.putExtra("argRun", viewModel.run);
        data.putExtra("argRunHistory", viewModel.runHistory);
        setResult(RESULT_OK, data);
    }

    /**
     * The history entry gets its date when the run ends.
     */
    private boolean isRunFinished() {
        // runHistory is null before startRun has run.
        return viewModel.runHistory != null && viewModel.runHistory.getDate() > 0;
    }

    //==============================================================================================
    // Watch results (WearListenerService starts this activity, which is singleTop)

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ignored before a run starts, after it ends, or without an action.
        if (viewModel == null || !viewModel.initialized || isRunFinished() || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Constants.ACTION_RESULT_STEPS:
                // The watch counts from the request on, so its latest count is the run's steps
                viewModel.runHistory.setSteps(intent.getIntExtra(Constants.ACTION_RESULT_STEPS, 0));
                stepsTextView.setText(Utils.getFormatedNumber(viewModel.runHistory.getSteps()));
                break;
            case Constants.ACTION_RESULT_HEART_RATE:
                int heartRate = intent.getIntExtra(Constants.ACTION_RESULT_HEART_RATE, 0);
                // Seconds into the run: the completed time plus the time elapsed in the current
                // segment. For example, 600 s done and a 300 s segment with 120000 ms left give
                // 780.
                long runTime = viewModel.runHistory.getTimeInSeconds()
                        + (viewModel.currentRunSegment.getTime() * 1000L - getSegmentTimeLeft()) / 1000;
                viewModel.heartRateList.add(new HeartRate(heartRate, runTime, viewModel.currentRunSegment.getPace()));
                heartRateTextView.setText(heartRate + " " + getString(R.string.bpm));
                break;
            default:
                break;
        }
    }

    //==============================================================================================
    // Trainer voice

    @Override
    public void onOffsetReady(int offset) {
        Log.d(TAG, "onOffsetReady: " + offset);
        // The offset may arrive after some ticks have passed; until then onTick counts it as 0.
        preSegmentOffset = offset;
    }

    /**
     * Each voice helper from here on uses TrainerVoiceAdditional when it exists and TrainerVoice
     * otherwise. Only one of the two prepared lists is ever set, and onTick accepts either one.
     */
    private void prepareNextPreSegment(RunSegment segment, RunSegment nextSegment) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.runSegmentVoiceFileListUri = viewModel.trainerVoiceAdditional.getPreSegment(segment, nextSegment);
        } else {
            viewModel.runSegmentVoiceFileList = viewModel.trainerVoice.getPreSegment(segment, nextSegment);
        }
    }

    private void playPreSegment() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.runSegmentVoiceFileListUri);
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.runSegmentVoiceFileList);
        }
        // Cleared after playing, so onTick does not start the same clips again.
        viewModel.runSegmentVoiceFileList = null;
        viewModel.runSegmentVoiceFileListUri = null;
    }

    private void playStartRun(RunSegment segment, RunSegment nextSegment) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getStartRun(segment, nextSegment));
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getStartRun(segment, nextSegment));
        }
    }

    private void playPostSegment(RunSegment segment, RunSegment nextSegment) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getPostSegment(segment, nextSegment));
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getPostSegment(segment, nextSegment));
        }
    }

    private void playEncouragement(RunSegment segment, RunSegment nextSegment) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getEncouragement(segment, nextSegment));
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getEncouragement(segment, nextSegment));
        }
    }

    private void playHalfWayDoneRun() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getHalfWayDoneRun());
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getHalfWayDoneRun());
        }
    }

    private void playTimeLeft(int seconds) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getTimeLeft(seconds));
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getTimeLeft(seconds));
        }
    }

    private void playEndRun() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.playTrainer(viewModel.trainerVoiceAdditional.getEndRun());
        } else {
            viewModel.trainerVoice.playTrainer(viewModel.trainerVoice.getEndRun());
        }
    }

    private void pausePlayer() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.pausePlayer();
        } else {
            viewModel.trainerVoice.pausePlayer();
        }
    }

    private void resumePlayer() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.resumePlayer();
        } else {
            viewModel.trainerVoice.resumePlayer();
        }
    }

    private void stopPlayer() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.stopPlayer();
        } else {
            viewModel.trainerVoice.stopPlayer();
        }
    }

    private void adjustVolume(boolean volumeUp) {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.adjustVolume(volumeUp);
        } else {
            viewModel.trainerVoice.adjustVolume(volumeUp);
        }
    }

    private void stopService() {
        if (viewModel.trainerVoiceAdditional != null) {
            viewModel.trainerVoiceAdditional.stopService();
        } else {
            viewModel.trainerVoice.stopService();
        }
    }

    /**
     * Shows the current segment in WorkoutService's notification; a tap brings this screen back
     * through RunNotificationReceiver.
     */
    private void updateNotification() {
        // Skipped once the service has stopped itself, since this intent would start it again.
        if (isServiceStopped) {
            return;
        }
        RunSegment segment = viewModel.currentRunSegment;
        Intent intent = new Intent(this, WorkoutService.class);
        intent.setAction(Constants.ACTION_UPDATE_NOTIFICATION);
        intent.putExtra(Constants.EXTRA_NOTIFICATION_TITLE, viewModel.run.getRunName());
        intent.putExtra(Constants.EXTRA_NOTIFICATION_DESC, Utils.getLevelString(this, segment.getPace()) + ", "
                + Utils.getStrideUserPrefString(this, segment.getPace(), true, viewModel.user) + ", "
                + getString(R.string.incline) + " " + segment.getIncline());
        intent.putExtra(Constants.EXTRA_RUN_ACTIVITY_INTENT, new Intent(this, RunActivity.class));
        // ContextCompat uses startForegroundService on API 26 and above, and startService below.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * The volume keys set the trainer's volume in WorkoutService, not the phone's.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only while a run is going; before and after the run, the keys behave normally.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && viewModel != null && viewModel.initialized && !isRunFinished()) {
            boolean volumeUp = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            adjustVolume(volumeUp);
            displayVolumeDialog(volumeUp);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //==============================================================================================
    // Dialogs

    /**
     * Shows the volume WorkoutService is setting (5 % steps) and hides itself after 2 s without
     * another key.
     */
    private void displayVolumeDialog(boolean volumeUp) {
        // The shown value is worked out from the pref in 5-point steps, limited to 0 to 100. For
        // example, 97 up shows 100, and 3 down shows 0.
        int volume = sharedPrefs.getInt("trainerVoiceVolume", Constants.TRAINER_VOICE_VOLUME_DEFAULT);
        volume = volumeUp ? Math.min(volume + 5, 100) : Math.max(volume - 5, 0);
        if (volumeDialog == null) {
            volumeDialog = new Dialog(this, R.style.AlertDialogFullScreen);
            volumeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Not focusable, so the next volume keys still reach onKeyDown
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.setContentView(R.layout.dialog_run_volume);
        }
        ((ProgressBar) volumeDialog.findViewById(R.id.volume_progressBar)).setProgress(volume);
        ((TextView) volumeDialog.findViewById(R.id.volumeValue_textView)).setText(volume + "%");
        volumeDialog.show();

        // Each key press restarts the 2 s countdown.
        if (viewModel.volumeDialogTimer != null) {
            viewModel.volumeDialogTimer.cancel();
        }
        // The interval equals the duration, so only onFinish matters.
        viewModel.volumeDialogTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (volumeDialog != null && volumeDialog.isShowing()) {
                    volumeDialog.dismiss();
                }
            }
        }.start();
    }

    private void displayStopDialog() {
        // There is nothing to stop before a run starts or after it ends.
        if (!viewModel.initialized || isRunFinished()) {
            return;
        }
        final Dialog stopDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        stopDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        stopDialog.setCancelable(true);
        stopDialog.setContentView(R.layout.dialog_run_stop);
        Button yesButton = stopDialog.findViewById(R.id.yes_button);
        Utils.setHaptic(yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
                stopRun();
            }
        });
        Button noButton = stopDialog.findViewById(R.id.no_button);
        Utils.setHaptic(noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });
        stopDialog.show();
    }

    private void displayCompleteDialog() {
        RunHistory runHistory = viewModel.runHistory;
        final Dialog completeDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        completeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so Done is the only way out, and it finishes the screen with the result
        // already set.
        completeDialog.setCancelable(false);
        completeDialog.setContentView(R.layout.dialog_run_complete);
        ((TextView) completeDialog.findViewById(R.id.timeValue_textView)).setText(getString(R.string.run_time)
                + " " + formatTime(runHistory.getTimeInSeconds() * 1000L));
        ((TextView) completeDialog.findViewById(R.id.distanceValue_textView)).setText(getString(R.string.distance)
                + " " + Utils.getDistance(this, runHistory.getDistance(), sharedPrefs.getBoolean("distancePref", true)));
        ((TextView) completeDialog.findViewById(R.id.caloriesValue_textView)).setText(getString(R.string.calories_burned)
                + " " + Utils.getFormatedNumber(Utils.roundNumber(runHistory.getCaloriesBurned(), 0)));
        ((TextView) completeDialog.findViewById(R.id.stepsValue_textView)).setText(getString(R.string.steps)
                + " " + Utils.getFormatedNumber(runHistory.getSteps()));
        Button doneButton = completeDialog.findViewById(R.id.done_button);
        Utils.setHaptic(doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeDialog.dismiss();
                finish();
            }
        });
        completeDialog.show();
    }

    @Override
    public void onBackPressed() {
        // During a run, back asks before stopping, the same as the stop button.
        if (viewModel != null && viewModel.initialized && !isRunFinished()) {
            displayStopDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("preSegmentOffset", preSegmentOffset);
    }

    @Override
    protected void onDestroy() {
        // The tick chain is stopped so that it does not go on running for a destroyed screen.
        handler.removeCallbacks(tick);
        if (isReceiverRegistered) {
            unregisterReceiver(stopRunReceiver);
        }
        // The timer is kept in the view model but dismisses this instance's dialog, so it is
        // cancelled here.
        if (viewModel.volumeDialogTimer != null) {
            viewModel.volumeDialogTimer.cancel();
        }
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        // Leaving the finished workout ends the voice service, unless its Stop ended it already
        if (isFinishing() && viewModel.initialized && !isServiceStopped) {
            stopService();
        }
        super.onDestroy();
    }

    //==============================================================================================
    // Views and values

    private void updateSegmentViews() {
        RunSegment segment = viewModel.currentRunSegment;
        levelTextView.setText(Utils.getLevelString(this, segment.getPace()));
        levelTextView.setTextColor(Utils.getPaceColor(this, segment.getPace()));
        // The pace description uses this run's stride, while the pace value uses the user's
        // preferences.
        paceDescTextView.setText(Utils.getPaceDescription(this, segment.getPace(), viewModel.runHistory.getWorkoutStride()));
        paceValueTextView.setText(Utils.getStrideUserPrefString(this, segment.getPace(), true, viewModel.user));
        inclineValueTextView.setText(String.valueOf(segment.getIncline()));
    }

    /**
     * Time left, and the distance and calories so far including the current segment.
     */
    private void updateTimeViews() {
        RunHistory runHistory = viewModel.runHistory;
        float distance = runHistory.getDistance();
        float calories = runHistory.getCaloriesBurned();
        long segmentTimeLeft = 0;
        // The part of the current segment already run is added for display only; it reaches the
        // history in completeSegment.
        if (!isRunFinished()) {
            RunSegment segment = viewModel.currentRunSegment;
            segmentTimeLeft = Math.max(getSegmentTimeLeft(), 0);
            int seconds = (int) ((segment.getTime() * 1000L - segmentTimeLeft) / 1000);
            float mph = Utils.getPaceUserPrefValue(runHistory.getWorkoutStride(), segment.getPace(), true, viewModel.user);
            distance += (float) Utils.calculateDistance(mph, seconds);
            calories += Utils.calculateCaloriesBurned(mph, segment.getIncline(), getWeightInKg(), seconds);
        }
        // Time left counts the started second, as a countdown does
        segmentTimeTextView.setText(formatTime(segmentTimeLeft + 999));
        // The total shown is the current segment's time plus all later segments, and 0 once the
        // run has ended.
        timeTextView.setText(formatTime(isRunFinished() ? 0 : segmentTimeLeft + getTimeAfterCurrent() + 999));
        distanceTextView.setText(Utils.getDistance(this, distance, sharedPrefs.getBoolean("distancePref", true)));
        caloriesTextView.setText(Utils.getFormatedNumber(Utils.roundNumber(calories, 0)));
        stepsTextView.setText(Utils.getFormatedNumber(runHistory.getSteps()));
    }

    private String formatTime(long millis) {
        int[] time = Utils.getTimeLeft(millis);
        // The first two values from Utils.getTimeLeft, shown as minutes and two-digit seconds.
        return String.format(Locale.getDefault(), "%d:%02d", time[0], time[1]);
    }

    private boolean isPaused() {
        // Also true while the keys are absent, that is before startRun writes them and after
        // finishRun removes them.
        return sharedPrefs.getLong("workoutStartTime", 0) == 0;
    }

    /**
     * Milliseconds left in the current segment; below 0 once it is over.
     */
    private long getSegmentTimeLeft() {
        long timeLeft = sharedPrefs.getLong("workoutTimeLeft", 0);
        long startTime = sharedPrefs.getLong("workoutStartTime", 0);
        if (startTime > 0) {
            // For example, 300000 stored and a start 120000 ms ago gives 180000. While paused, the
            // stored value is returned unchanged.
            timeLeft -= SystemClock.elapsedRealtime() - startTime;
        }
        return timeLeft;
    }

    /**
     * Milliseconds of the segments after the current one.
     */
    private long getTimeAfterCurrent() {
        long time = 0;
        // Starts after the current segment. For example, segments of 300, 200 and 100 s with one
        // completed give 100000.
        for (int i = viewModel.completedRunSegmentList.size() + 1; i < viewModel.runSegmentList.size(); i++) {
            time += viewModel.runSegmentList.get(i).getTime() * 1000L;
        }
        return time;
    }

    /**
     * Seconds of all the segments.
     */
    private int getRunTime() {
        int time = 0;
        for (RunSegment runSegment : viewModel.runSegmentList) {
            time += runSegment.getTime();
        }
        return time;
    }

    private RunSegment getSegment(int index) {
        // null past the last segment, which means there is no next segment.
        return index < viewModel.runSegmentList.size() ? viewModel.runSegmentList.get(index) : null;
    }

    private float getWeightInKg() {
        return Utils.getWeightInKg(this, viewModel.user.getWeight());
    }

    /**
     * The read-only segment rows of the run.
     */
    public static class RunSegmentAdapter extends RecyclerView.Adapter<RunSegmentViewHolder> {
        private final Context context;
        private final User user;
        private final List<RunSegment> runSegmentList;

        public RunSegmentAdapter(Context context, User user, List<RunSegment> runSegmentList) {
            this.context = context;
            this.user = user;
            this.runSegmentList = runSegmentList;
        }

        @NonNull
        @Override
        public RunSegmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RunSegmentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_run_segment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RunSegmentViewHolder holder, int position) {
            holder.loadFields(context, user, holder, runSegmentList.get(position));
        }

        @Override
        public int getItemCount() {
            return runSegmentList.size();
        }
    }
}
