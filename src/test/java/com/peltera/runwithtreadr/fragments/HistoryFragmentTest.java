/*
 * Drives the history page through MainActivity under Robolectric, against data placed with
 * TestSupport: two catalogue runs and two history entries for one registered user whose lifetime
 * totals equal the sum of both entries. Each test opens the page from the bottom navigation, then
 * reads the RecyclerView's laid-out children through cards() and texts(). The tall-screen
 * qualifier lets every card be laid out as a child view, which those helpers need because a row
 * that is not laid out has no child view to find.
 */
package com.peltera.runwithtreadr.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.HeartRate;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The run history, a run's heart-rate chart, and deleting a history entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HistoryFragmentTest {

    private static final String EMAIL = "ann@example.com";
    /**
     * Also used as the history document ids; the assertions show NEWER's entry listed first.
     */
    private static final long OLDER = 1700000000000L;
    private static final long NEWER = 1700100000000L;

    /**
     * Built fresh in setUp for each test; tests that need an empty or single-entry history
     * register a separate account instead.
     */
    private User user;

    @Before
    public void setUp() {
        // Clears stored data, so each test starts only from what setUp puts.
        TestSupport.reset();
        TestSupport.put("collectionRuns/hills", run("hills", "Hill Climb"));
        TestSupport.put("collectionRuns/sprints", run("sprints", "Sprint Mix"));
        user = TestSupport.registeredUser(EMAIL);
        // These totals are the sums of the two entries below, for example distance 3.5 + 2.0 = 5.5
        // and steps 4000 + 2500 = 6500, so deleting one entry can be checked by subtraction.
        user.setDistanceTotal(5.5f);
        user.setCaloriesBurnedTotal(450f);
        user.setStepTotal(6500);
        user.setActiveTimeTotal(3000);
        user.setCompleteRunQty(2);
        TestSupport.put("collectionUsers/" + EMAIL + "/collectionRunHistory/" + OLDER,
                new RunHistory("hills", OLDER, false, 1800, 1, 3.5f, 300f, 4000, new ArrayList<>(), new ArrayList<>()));
        // Only this newer entry carries heart-rate readings, 120 and 150, which the chart
        // assertions read back.
        TestSupport.put("collectionUsers/" + EMAIL + "/collectionRunHistory/" + NEWER,
                new RunHistory("sprints", NEWER, false, 1200, 1, 2.0f, 150f, 2500,
                        Arrays.asList(new HeartRate(120, 0, 2), new HeartRate(150, 60000, 4)), new ArrayList<>()));
    }

    @Test
    public void historyListsTheRunsAndARunShowsItsHeartRateChart() {
        MainActivity main = openHistory(user);
        // The name on each card comes from the catalogue run whose id the entry holds.
        assertEquals(Arrays.asList("Sprint Mix", "Hill Climb"), texts(main, R.id.runName_textView));
        assertEquals(2, texts(main, R.id.dateValue_textView).size());

        // the newest card opens the run on page 2 with that workout's figures; its heart-rate
        // button beats without end, so frames only come as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // Opens the newest entry, so the page shows the sprints workout's 150 calories and 2500
        // steps, the latter with a thousands separator.
        cards(main).get(0).findViewById(R.id.main_cardLayout).performClick();
        TestSupport.idleFor(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RunFragment);
        assertEquals("150", ((TextView) main.findViewById(R.id.caloriesValue_textView)).getText().toString());
        assertEquals("2,500", ((TextView) main.findViewById(R.id.stepsValue_textView)).getText().toString());

        main.findViewById(R.id.heartRate_button).performClick();
        TestSupport.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LineChart chart = dialog.findViewById(R.id.heartRate_chartView);
        // The eighth data set's top value is the higher reading, 150, and the average text ends
        // with 135, the mean of 120 and 150.
        assertEquals(150f, chart.getLineData().getDataSets().get(7).getYMax(), 0f);
        assertTrue(((TextView) dialog.findViewById(R.id.average_textView)).getText().toString().endsWith("135"));
        dialog.dismiss();

        // the run's share button shares the card as an image
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Roots the shadowed external storage two levels above Constants.TREADR_FILE_PATH, so that
        // folder lies inside it.
        ShadowEnvironment.setExternalStorageDirectory(Constants.TREADR_FILE_PATH.getParentFile().getParentFile().toPath());
        // Makes AsyncTask work run at once on the calling thread, so the image is written before
        // the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File image = new File(Constants.TREADR_FILE_PATH, "images/profileShare.png");
        // Removing any earlier file means the length check can only pass if this click wrote the
        // image.
        image.delete();
        main.findViewById(R.id.share_button).performClick();
        TestSupport.idleFor(100);
        // The share goes out as a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(image.length() > 0);
    }

    @Test
    public void deletingOneOfTwoEntriesKeepsTheOtherAndLowersTheTotals() {
        MainActivity main = openHistory(user);
        // Deletes the newest entry: the card's delete button opens a dialog, and clicking that
        // dialog's share_button carries out the delete.
        cards(main).get(0).findViewById(R.id.saveDelete_button).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        TestSupport.idle();

        assertEquals(Arrays.asList("Hill Climb"), texts(main, R.id.runName_textView));
        assertEquals(1, texts(main, R.id.dateValue_textView).size());
        assertFalse(main.findViewById(R.id.noRuns_textView).isShown());

        User stored = TestSupport.get("collectionUsers/" + EMAIL, User.class);
        // Each remaining total is the old one minus the sprints entry: 5.5 - 2.0, 450 - 150, 6500
        // - 2500, 3000 - 1200 and 2 - 1 runs.
        assertEquals(3.5f, stored.getDistanceTotal(), 0.001f);
        assertEquals(300f, stored.getCaloriesBurnedTotal(), 0.001f);
        assertEquals(4000, stored.getStepTotal());
        assertEquals(1800, stored.getActiveTimeTotal());
        assertEquals(1, stored.getCompleteRunQty());
        // The deleted entry's document is gone, while the other entry's document is kept.
        assertFalse(TestSupport.get("collectionUsers/" + EMAIL + "/collectionRunHistory/" + NEWER).exists());
        assertTrue(TestSupport.get("collectionUsers/" + EMAIL + "/collectionRunHistory/" + OLDER).exists());
    }

    @Test
    public void deletingTheLastEntrySaysThereAreNoRuns() {
        User bob = TestSupport.registeredUser("bob@example.com");
        // Gives this second account exactly one entry, so deleting it empties the list.
        TestSupport.putHistory(bob, "hills");
        MainActivity main = openHistory(bob);
        assertFalse(main.findViewById(R.id.noRuns_textView).isShown());

        cards(main).get(0).findViewById(R.id.saveDelete_button).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        TestSupport.idle();
        assertEquals(0, cards(main).size());
        assertTrue(main.findViewById(R.id.noRuns_textView).isShown());
    }

    @Test
    public void withoutHistoryThePageSaysSo() {
        // A newly registered account with no history gets the empty message and no cards.
        MainActivity main = openHistory(TestSupport.registeredUser("bob@example.com"));
        assertTrue(main.findViewById(R.id.noRuns_textView).isShown());
        assertEquals(0, cards(main).size());
    }

    /**
     * Starts MainActivity signed in as the given user, taps the history tab and idles, so the list
     * is filled before the caller reads it.
     */
    private static MainActivity openHistory(User user) {
        MainActivity main = TestSupport.startMain(user);
        main.findViewById(R.id.navHistory_item).performClick();
        TestSupport.idle();
        return main;
    }

    private static Run run(String runId, String name) {
        // The run time of 180 equals the two segment times, 60 + 120.
        List<RunSegment> segments = Arrays.asList(new RunSegment(2, 60, 3), new RunSegment(3, 120, 5));
        return new Run(runId, "coach@example.com", "Coach", name, Arrays.asList(1), 180, segments,
                new ArrayList<>(), false, false, 0, 0);
    }

    private static List<View> cards(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.history_recyclerView);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that hold a card layout count, so rows of any other kind are skipped.
            if (list.getChildAt(i).findViewById(R.id.main_cardLayout) != null) {
                cards.add(list.getChildAt(i));
            }
        }
        return cards;
    }

    /** The texts of the shown views with this id, one per history card. */
    private static List<String> texts(MainActivity main, int id) {
        List<String> texts = new ArrayList<>();
        for (View card : cards(main)) {
            TextView view = card.findViewById(id);
            // Hidden or empty views are left out, so the result holds only texts that are on
            // screen.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
