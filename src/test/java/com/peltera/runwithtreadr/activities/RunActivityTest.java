package com.peltera.runwithtreadr.activities;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.services.WorkoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.peltera.runwithtreadr.TestSupport.idle;
import static com.peltera.runwithtreadr.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A workout started from the run card's start button, voiced by the trainer through
 * WorkoutService, ended by its own clock, the notification's stop or the stop button, with the
 * watch's results, saved to the history and handed back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {

    private static final String EMAIL = "runner@example.com";
    private static final String USER = "collectionUsers/" + EMAIL;

    private ActivityController<MainActivity> main;
    private ActivityController<RunActivity> run;
    private Intent runIntent;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.put(USER, TestSupport.registeredUser(EMAIL));
        // 30 s of "pick it up" (jog) at incline 1, then 60 s of "walk it out" at incline 2
        TestSupport.put("collectionRuns/run1", new Run("run1", "treadr", "TreadR", "Two Step",
                new ArrayList<>(Arrays.asList(1)), 90,
                new ArrayList<>(Arrays.asList(new RunSegment(3, 30, 1), new RunSegment(5, 60, 2))),
                new ArrayList<>(), false, true, 0, 0));
        Map<String, Object> settings = new HashMap<>();
        settings.put("freeRunQty", 3);
        settings.put("reTreadRizeInterstitialQty", 3);
        settings.put("freeTreadRizeQty", 3);
        TestSupport.put("collectionMaster/settings", settings);
    }

    @Test
    public void twoSegmentRunFromTheRunCardIsVoicedSavedAndShownInTheHistory() {
        RunActivity activity = startRun();
        assertEquals("Two Step", text(activity, R.id.runName_textView));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.run_recyclerView)).getAdapter().getItemCount());
        assertEquals("1:30", text(activity, R.id.timeValue_textView));

        idleFor(90_000);
        List<String> voiced = handedToWorkoutService();
        assertInOrder(voiced, "start_run", "Pick It Up, 6.5 mph, Incline 1", "5_4_3_2_1",
                "Walk It Out, 3.5 mph, Incline 2", "half_way", "encourage", "time_left_30", "end_run");
        assertTrue(voiced.get(voiced.size() - 1).contains("end_run"));

        RunHistory saved = savedHistory().get(0);
        assertEquals("run1", saved.getRunId());
        assertEquals(90, saved.getTimeInSeconds());
        assertEquals(Arrays.asList(3, 3), saved.getSegmentStatusList());
        assertTrue(saved.getDistance() > 0.1f);
        assertEquals(1L, TestSupport.get(USER).get("completeRunQty"));
        assertEquals(1L, TestSupport.get(USER).get("runQty"));

        // the new badge shows over the summary; done goes back with the run
        assertNotNull(shownDialogWith(R.id.close_button));
        endRun();
        MainActivity home = main.get();
        home.onBackPressed();
        idleFor(1000);
        View weeklyStats = TestSupport.row(home.findViewById(R.id.main_recyclerView), 2).itemView;
        assertNotEquals("0 mi", ((TextView) weeklyStats.findViewById(R.id.distanceValue_textView)).getText().toString());
        home.findViewById(R.id.navHistory_item).performClick();
        idleFor(1000);
        View lastRun = TestSupport.row(home.findViewById(R.id.history_recyclerView), 1).itemView;
        assertEquals("Two Step", ((TextView) lastRun.findViewById(R.id.runName_textView)).getText().toString());
    }

    @Test
    public void notificationStopEndsTheRunEarlyAndSavesWhatWasRun() throws Exception {
        startRun();
        idleFor(40_000);
        // WorkoutService shows what RunActivity last sent it: the second segment and a Stop action
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().get();
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(sent, 0, 1);
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Walk It Out, 3.5 mph, Incline 2", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.actions[0].actionIntent.send();
        idle();
        // StopServiceReceiver asks the service to stop the run, which tells RunActivity
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("actionStopRun", stop.getAction());
        service.onStartCommand(stop, 0, 2);
        idle();

        RunHistory saved = savedHistory().get(0);
        assertEquals(40, saved.getTimeInSeconds());
        assertEquals(Arrays.asList(3, 2), saved.getSegmentStatusList());
        assertEquals(1L, TestSupport.get(USER).get("completeRunQty"));
        assertNotNull(shownDialogWith(R.id.done_button));
        // the stopped service is not asked to say the end of the run
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aTurnedScreenOrAClipThatCannotBeOpenedKeepsTheCountdownEndingWithTheSegment() throws Exception {
        // the first clip the trainer measures cannot be opened: it counts without its length
        AtomicInteger opened = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                opened.incrementAndGet() == 1 ? null : new ShadowMediaPlayer.MediaInfo(100, 0));
        startRun();
        // the trainer measures on its own threads
        TestSupport.await(() -> ShadowLog.getLogsForTag("RunActivity").stream().anyMatch(log -> log.msg.startsWith("onOffsetReady")));
        idleFor(10_000);
        handedToWorkoutService();
        run.recreate();
        // the next segment's clips last about 4 s up to the end of their countdown
        idleFor(17_000);
        assertInOrder(handedToWorkoutService(), "5_4_3_2_1");
    }

    @Test
    public void pauseHoldsTheClockAndSkipGoesOnWithTheNextSegment() {
        RunActivity activity = startRun();
        idleFor(10_000);
        handedToWorkoutService();
        activity.findViewById(R.id.start_button).performClick();
        idleFor(30_000);
        assertEquals("0:20", text(activity, R.id.segmentTimeValue_textView));
        assertEquals("Resume", text(activity, R.id.start_button));
        activity.findViewById(R.id.start_button).performClick();
        activity.findViewById(R.id.skip_button).performClick();
        // the trainer paused and went on, then stops and announces the segment skipped to
        assertInOrder(handedToWorkoutService(), "actionPausePlayer", "actionResumePlayer", "actionStopPlayer",
                "walk_it_out", "Walk It Out, 3.5 mph, Incline 2");
        stopWithTheStopButton();

        RunHistory saved = savedHistory().get(0);
        assertEquals(10, saved.getTimeInSeconds());
        assertEquals(Arrays.asList(2, 2), saved.getSegmentStatusList());
    }

    @Test
    public void aSecondRunFromTheSamePageAddsToTheFirst() {
        startRun();
        idleFor(10_000);
        stopWithTheStopButton();
        endRun();
        startRun();
        idleFor(20_000);
        stopWithTheStopButton();

        assertEquals(2, savedHistory().size());
        assertEquals(2L, TestSupport.get(USER).get("completeRunQty"));
        assertEquals(2L, TestSupport.get(USER).get("runQty"));
        assertEquals(30L, TestSupport.get(USER).get("activeTimeTotal"));
    }

    @Test
    public void heartRateAndStepsFromTheWatchLandInTheRun() {
        openRun();
        // MainActivity looked for the watch app: none here, as on a phone without a watch
        SharedPreferences prefs = main.get().getSharedPreferences("TreadR_Prefs", 0);
        assertEquals(false, prefs.getAll().get("wearDeviceAppInstalled"));
        assertEquals("No Wear Devices", prefs.getString("wearDeviceBuild", null));
        // Had it been found, RunActivity asks the watch; the request fails and the run goes on
        prefs.edit().putBoolean("wearDeviceAppInstalled", true).commit();
        RunActivity activity = startRun();
        idleFor(20_000);

        // WearListenerService starts RunActivity with each result (onDataChanged itself can't run
        // here: play services' DataHolder fails the JVM's verification)
        run.newIntent(new Intent(activity, RunActivity.class).setAction("actionResultHeartRate")
                .putExtra("actionResultHeartRate", 142).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run.newIntent(new Intent(activity, RunActivity.class).setAction("actionResultSteps")
                .putExtra("actionResultSteps", 1234).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("142 bpm", text(activity, R.id.heartRateValue_textView));
        assertEquals("1,234", text(activity, R.id.stepsValue_textView));
        stopWithTheStopButton();

        RunHistory saved = savedHistory().get(0);
        assertEquals(1, saved.getHeartRateList().size());
        assertEquals(142, saved.getHeartRateList().get(0).getHeartRate());
        assertEquals(20, saved.getHeartRateList().get(0).getRunTime());
        assertEquals(1234, saved.getSteps());
    }

    /**
     * Signs in, opens the home page and taps the run card.
     */
    private void openRun() {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(EMAIL)).setup();
            idle();
            TestSupport.openDefaultRun(main.get());
        }
    }

    /**
     * The run page's start button, the step counter reminder and the trainer voice dialog, then
     * RunActivity from the intent RunFragment starts for 10010, handed over as the system does.
     */
    private RunActivity startRun() {
        openRun();
        main.get().findViewById(R.id.start_button).performClick();
        idle();
        shownDialogWith(R.id.ok_button).findViewById(R.id.ok_button).performClick();
        idle();
        shownDialogWith(R.id.ok_button).findViewById(R.id.ok_button).performClick();
        idleFor(1000);
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(10010, started.requestCode);
        runIntent = started.intent;
        main.pause().stop();
        run = Robolectric.buildActivity(RunActivity.class, copy(runIntent)).setup();
        idle();
        return run.get();
    }

    private void stopWithTheStopButton() {
        run.get().findViewById(R.id.stop_button).performClick();
        shownDialogWith(R.id.yes_button).findViewById(R.id.yes_button).performClick();
        idle();
    }

    /**
     * Done on the summary finishes RunActivity; its result goes back to MainActivity, which shows
     * the run page again.
     */
    private void endRun() {
        shownDialogWith(R.id.done_button).findViewById(R.id.done_button).performClick();
        assertTrue(run.get().isFinishing());
        run.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(runIntent, shadowOf(run.get()).getResultCode(),
                copy(shadowOf(run.get()).getResultIntent()));
        main.restart().resume();
        idle();
    }

    /**
     * Another activity gets a copy of the intent's objects, not the objects themselves.
     */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * What RunActivity handed to WorkoutService, in order: each clip list as its clips' names, each
     * notification text, and the other actions.
     */
    private static List<String> handedToWorkoutService() {
        List<String> handed = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!WorkoutService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if ("actionPlayTrainer".equals(intent.getAction())) {
                StringBuilder names = new StringBuilder();
                for (int clip : intent.getIntegerArrayListExtra("extraVoiceFileList")) {
                    names.append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(clip)).append(' ');
                }
                handed.add(names.toString());
            } else if ("actionUpdateNotification".equals(intent.getAction())) {
                handed.add(intent.getStringExtra("extraNotificationDesc"));
            } else {
                handed.add(intent.getAction());
            }
        }
        return handed;
    }

    private static void assertInOrder(List<String> handed, String... parts) {
        int last = -1;
        for (String part : parts) {
            int index = -1;
            for (int i = last + 1; i < handed.size() && index < 0; i++) {
                if (handed.get(i).contains(part)) {
                    index = i;
                }
            }
            assertTrue(part + " after the one before in " + handed, index > last);
            last = index;
        }
    }

    /**
     * The user's history in the store, newest first.
     */
    private static List<RunHistory> savedHistory() {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(USER + "/collectionRunHistory").get();
        idle();
        List<RunHistory> history = new ArrayList<>();
        for (QueryDocumentSnapshot document : task.getResult()) {
            history.add(0, document.toObject(RunHistory.class));
        }
        return history;
    }

    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
