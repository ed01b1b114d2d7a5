/*
 * Exercises the run page reached from MainActivity's run lists, using runs placed with
 * TestSupport. Tests open a run card and read the page's figures, chart and segment list, change
 * segment times in the adjust dialog, save, and check the stored user and run documents. Others
 * check the publish menu item for each account and the dialogs a free user past the free runs gets
 * on pressing start. openCard and openAdjustDialog both idle after the click, so the page or
 * dialog exists before it is read.
 */
package com.peltera.runwithtreadr.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.activities.PremiumActivity;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A run's details and the adjust dialog, saving it as an own run and the owner's publishing. A free
 * user past the free runs who starts a run is asked to upgrade or to earn the run with a rewarded
 * video, which the ads stand-in never loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RunFragmentTest {

    private static final String ANN = "ann@example.com";
    /**
     * The account that is offered the publish action; the test shows the item missing for another
     * creator.
     */
    private static final String OWNER = "owner@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void defaultRunAdjustedByThirtySecondsIsSavedAsANewOwnRun() {
        // Segment times of 120 + 60 give the 3 min 0 sec total checked below.
        Run hills = TestSupport.run("d1", "team@example.com", "Hill Start", new RunSegment(2, 120, 1), new RunSegment(3, 60, 4));
        // Marked as a default run, a flag the saved copy must not keep.
        hills.setDefaultRun(true);
        TestSupport.put("collectionRuns/d1", hills);
        MainActivity main = TestSupport.startMain(ANN, "7");

        openCard(main, R.id.defaultRuns_recyclerView);
        assertEquals("Hill Start", text(main, R.id.runName_textView));
        assertEquals("3 min 0 sec", text(main, R.id.timeValue_textView));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.createRun_recyclerView)).getAdapter().getItemCount());
        assertEquals(4, ((LineChart) main.findViewById(R.id.runChart_lineChartView)).getLineData().getDataSets().get(0).getEntryCount());

        // an unchanged run is not saved
        main.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList().isEmpty());

        // Checking only the second row's box selects the 60-second segment; one seek-bar step adds
        // 30 seconds, giving 90 and a total of 180 + 30 = 210, shown as 3 min 30 sec.
        Dialog adjust = openAdjustDialog(main);
        ((RecyclerView) adjust.findViewById(R.id.segments_recyclerView)).getChildAt(1).findViewById(R.id.segment_checkBox).performClick();
        ((SeekBar) adjust.findViewById(R.id.time_seekBar)).setProgress(1);
        assertEquals("3 min 30 sec", ((TextView) adjust.findViewById(R.id.newTimeValue_textView)).getText().toString());
        // Applying the change updates the page's time before anything is saved.
        adjust.findViewById(R.id.adjust_button).performClick();
        assertEquals("3 min 30 sec", text(main, R.id.timeValue_textView));

        main.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        User ann = TestSupport.get("collectionUsers/" + ANN, User.class);
        assertEquals(1, ann.getMyRunsList().size());
        String runId = ann.getMyRunsList().get(0);
        // Saving creates a new run with its own id instead of overwriting d1.
        assertNotEquals("d1", runId);
        Run saved = TestSupport.get("collectionRuns/" + runId, Run.class);
        assertEquals(90, saved.getRunSegmentList().get(1).getTime());
        assertEquals(210, saved.getTime());
        assertEquals(ANN, saved.getCreatorUserId());
        assertFalse(saved.isDefaultRun());
        // The default run keeps its 60-second segment, so the change exists only in the copy.
        assertEquals(60, TestSupport.get("collectionRuns/d1", Run.class).getRunSegmentList().get(1).getTime());
        // The activity's in-memory own-runs list holds the new run as well.
        assertEquals(runId, main.getMyRunsArrayList().get(0).getRunId());
    }

    @Test
    public void removingTimeKeepsEverySegmentAtThirtySecondsAndTheChoiceIsRemembered() {
        // Segments of 120 and 30 seconds, in a run created by the signed-in account and opened
        // from the own-runs list.
        TestSupport.put("collectionRuns/r1", TestSupport.run("r1", ANN, "Short", new RunSegment(2, 120, 1), new RunSegment(4, 30, 1)));
        MainActivity main = TestSupport.startMain(ANN, "4", "r1");
        openCard(main, R.id.myRuns_recyclerView);

        Dialog adjust = openAdjustDialog(main);
        // With removal chosen and all segments selected, one step takes 30 seconds off each where
        // it can: 120 becomes 90 while 30 stays at 30, so the total is 120, shown as 2 min 0 sec.
        adjust.findViewById(R.id.remove_button).performClick();
        adjust.findViewById(R.id.selectAll_CheckBox).performClick();
        ((SeekBar) adjust.findViewById(R.id.time_seekBar)).setProgress(1);
        assertEquals("2 min 0 sec", ((TextView) adjust.findViewById(R.id.newTimeValue_textView)).getText().toString());
        adjust.findViewById(R.id.adjust_button).performClick();
        assertEquals("2 min 0 sec", text(main, R.id.timeValue_textView));

        Dialog again = openAdjustDialog(main);
        // Reopening the dialog finds the remove button still checked.
        assertEquals(R.id.remove_button, ((MaterialButtonToggleGroup) again.findViewById(R.id.addRemove_ButtonToggleGroup)).getCheckedButtonId());
    }

    @Test
    public void onlyTheOwnersAccountIsOfferedToPublishARunAsDefault() {
        TestSupport.put("collectionRuns/r1", TestSupport.run("r1", OWNER, "Team Pick", new RunSegment(2, 120, 1)));
        MainActivity main = TestSupport.startMain(OWNER, "4", "r1");
        openCard(main, R.id.myRuns_recyclerView);
        Toolbar toolbar = (Toolbar) main.getToolbar();
        // performIdentifierAction returns true only when the item exists and is handled; idling
        // then lets the published copy be written.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.publishDefault_item, 0));
        TestSupport.idle();
        Run published = TestSupport.get("collectionDefaultRuns/r1", Run.class);
        assertEquals("Team Pick", published.getRunName());
        assertTrue(published.isDefaultRun());

        // Resets stored data and starts a separate activity for another creator, whose menu lacks
        // the item.
        TestSupport.reset();
        TestSupport.put("collectionRuns/r1", TestSupport.run("r1", ANN, "Mine", new RunSegment(2, 120, 1)));
        MainActivity other = TestSupport.startMain(ANN, "4", "r1");
        openCard(other, R.id.myRuns_recyclerView);
        assertNull(((Toolbar) other.getToolbar()).getMenu().findItem(R.id.publishDefault_item));
    }

    @Test
    public void upgradeOpensTheUpgradeScreen() {
        MainActivity main = startPastTheFreeRuns();
        // Pressing start left the upgrade dialog showing; its upgrade button closes it and
        // launches PremiumActivity for a result.
        Dialog upgradeDialog = ShadowDialog.getLatestDialog();
        upgradeDialog.findViewById(R.id.upgrade_button).performClick();
        TestSupport.idle();
        assertFalse(upgradeDialog.isShowing());
        Intent premium = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
    }

    @Test
    public void earningTheRunTellsThatNoVideoIsLoaded() {
        MainActivity main = startPastTheFreeRuns();
        // Cancelling the upgrade dialog leads to a second dialog whose ok button sends an intent
        // to MainActivity asking for the rewarded run.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent rewards = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), rewards.getComponent().getClassName());
        // MainActivity is single-top, so the action comes as a new intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, rewards);
        TestSupport.idle();
        // The answer appears as a snackbar, found by the material library's snackbar text id.
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.main_rewards_video_not_loaded), message.getText().toString());
    }

    private static MainActivity startPastTheFreeRuns() {
        // One default run to open; a run count of 1 puts the free user past the free runs.
        TestSupport.putDefaultRun("run1");
        User user = TestSupport.registeredUser(ANN);
        user.setRunQty(1);
        MainActivity main = TestSupport.startMain(user);
        TestSupport.openDefaultRun(main);
        // Pressing start now shows the upgrade dialog instead of starting the run.
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        return main;
    }

    /**
     * Clicks the first laid-out card of the given list and idles until its run page is shown.
     */
    private static void openCard(MainActivity main, int cardList) {
        ((RecyclerView) main.findViewById(cardList)).getChildAt(0).findViewById(R.id.main_cardLayout).performClick();
        TestSupport.idle();
    }

    /**
     * Opens the page's adjust dialog and returns it as the most recent dialog.
     */
    private static Dialog openAdjustDialog(MainActivity main) {
        main.findViewById(R.id.adjust_button).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
