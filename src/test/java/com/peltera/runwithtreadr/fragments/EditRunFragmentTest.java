/*
 * Walks the run editor through the main activity. The fab on the home page opens the editor, the
 * fab again opens a segment dialog whose pace comes from a pop-up menu and whose time comes from a
 * seek bar, and start saves. Tests check the stored run and user documents, the refusals for a
 * missing name, segment time or matching type, editing an existing run in place, and that a run
 * being created survives the activity being recreated. Run times are totals of segment times,
 * which the seek bar sets in 30-second steps.
 */
package com.peltera.runwithtreadr.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a run from the home page and edit an own run. */
@RunWith(RobolectricTestRunner.class)
public class EditRunFragmentTest {

    private static final String ANN = "ann@example.com";
    // positions in menu_paces
    private static final int NICE_AND_STEADY = 1;
    /**
     * The stored pace is one above the menu position: TO_THE_MAX at 3 is saved as pace 4, and a
     * stored pace 2 shows as nice_and_steady.
     */
    private static final int TO_THE_MAX = 3;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void newRunOfTwoSegmentsIsSavedAndShownOnTheMyRunsCard() {
        MainActivity main = TestSupport.startMain(ANN, "4");
        main.findViewById(R.id.fab).performClick();
        TestSupport.idle();

        name(main, "Intervals");
        addSegment(main, NICE_AND_STEADY, 4);
        addSegment(main, TO_THE_MAX, 2);
        // Chooses the distance type before start, and the run is then saved with no dialog step.
        main.findViewById(R.id.distance_button).performClick();
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();

        User ann = TestSupport.get("collectionUsers/" + ANN, User.class);
        assertEquals(1, ann.getMyRunsList().size());
        Run run = TestSupport.get("collectionRuns/" + ann.getMyRunsList().get(0), Run.class);
        assertEquals("Intervals", run.getRunName());
        assertEquals(ANN, run.getCreatorUserId());
        // Four steps plus two steps of 30 seconds give 120 + 60 = 180 seconds, and the second
        // segment holds the 60.
        assertEquals(180, run.getTime());
        assertEquals(2, run.getRunSegmentList().size());
        assertEquals(4, run.getRunSegmentList().get(1).getPace());
        assertEquals(60, run.getRunSegmentList().get(1).getTime());
        // back on the home page, whose My Runs card lists it
        assertEquals("Intervals", cardText(main, R.id.runName_textView));
    }

    @Test
    public void segmentWithoutTimeAndRunWithoutNameOrMatchingTypeAreRefused() {
        MainActivity main = TestSupport.startMain(ANN, "4");
        main.findViewById(R.id.fab).performClick();
        TestSupport.idle();

        // Zero steps means no time, so the segment dialog stays open and the count stays 0; at
        // four steps the same dialog accepts the segment.
        Dialog segment = addSegment(main, NICE_AND_STEADY, 0);
        assertTrue(segment.isShowing());
        assertEquals("0", text(main, R.id.segmentsValue_textView));
        ((SeekBar) segment.findViewById(R.id.time_seekBar)).setProgress(4);
        segment.findViewById(R.id.add_button).performClick();
        assertFalse(segment.isShowing());
        assertEquals("1", text(main, R.id.segmentsValue_textView));

        // no name, no type: nothing is saved
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        // The missing name is flagged on its input layout, and the user's run list stays empty.
        assertNotNull(((TextInputLayout) main.findViewById(R.id.runName_InputLayout)).getError());
        assertTrue(TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList().isEmpty());

        // hills without a hill: the verify dialog names it, and its save keeps the run anyway
        name(main, "Flat");
        main.findViewById(R.id.hills_button).performClick();
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        Dialog verify = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.hillsTitle_textView).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.distanceTitle_textView).getVisibility());
        // The run is still unsaved while the verify dialog is up; only the dialog's save button
        // stores it.
        assertTrue(TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList().isEmpty());
        verify.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        assertEquals(1, TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList().size());
    }

    @Test
    public void ownRunEditedFromItsDetailsKeepsItsIdAndShowsEverywhere() {
        // r1 has two segments, of 120 and 90 seconds.
        TestSupport.put("collectionRuns/r1", TestSupport.run("r1", ANN, "Morning", new RunSegment(2, 120, 1), new RunSegment(3, 90, 2)));
        MainActivity main = TestSupport.startMain(ANN, "4", "r1");
        cardView(main).findViewById(R.id.main_cardLayout).performClick();
        TestSupport.idle();
        main.findViewById(R.id.edit_button).performClick();
        TestSupport.idle();
        assertEquals("Morning", ((TextInputLayout) main.findViewById(R.id.runName_InputLayout)).getEditText().getText().toString());

        // a tap on a row opens its segment, filled in, to be saved in place
        ((RecyclerView) main.findViewById(R.id.createRun_recyclerView)).getChildAt(0).performClick();
        TestSupport.idle();
        Dialog segment = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.nice_and_steady), ((TextView) segment.findViewById(R.id.pace_button)).getText().toString());
        ((SeekBar) segment.findViewById(R.id.time_seekBar)).setProgress(6);
        // Six steps replace the first segment's 120 seconds with 180, so the run becomes 180 + 90
        // = 270 seconds, shown as 4 min 30 sec.
        segment.findViewById(R.id.add_button).performClick();
        name(main, "Evening");
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();

        Run saved = TestSupport.get("collectionRuns/r1", Run.class);
        assertEquals("Evening", saved.getRunName());
        assertEquals(180, saved.getRunSegmentList().get(0).getTime());
        assertEquals(270, saved.getTime());
        // Saving the edit rewrites r1 under the same id, so neither the stored list nor the
        // activity's list gains a second entry.
        assertEquals(1, TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList().size());
        assertEquals(1, main.getMyRunsArrayList().size());
        // back on the run's details, then on the home page
        assertEquals("Evening", text(main, R.id.runName_textView));
        assertEquals("4 min 30 sec", text(main, R.id.timeValue_textView));
        // Going back from the details returns to the home page, whose card shows the new name.
        main.onBackPressed();
        TestSupport.idle();
        assertEquals("Evening", cardText(main, R.id.runName_textView));
    }

    @Test
    public void newRunKeepsItsSegmentsWhenTheScreenTurns() {
        // The user is stored directly and the activity is built through a controller with the
        // sign-in intent, so recreate() can be called on it.
        TestSupport.put("collectionUsers/" + ANN, TestSupport.registeredUser(ANN));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(ANN)).setup();
        TestSupport.idle();
        controller.get().findViewById(R.id.fab).performClick();
        // Runs the fragment transaction the fab queued, so the editor exists before the first
        // recreate.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // turned at once, before the first screen's hint is due
        controller.recreate();
        TestSupport.idleFor(1000);
        addSegment(controller.get(), NICE_AND_STEADY, 4);

        // The second recreate comes after a segment was added; the one segment of four steps must
        // survive it, giving 1 segment and 2 min 0 sec.
        controller.recreate();
        TestSupport.idle();
        assertEquals("1", text(controller.get(), R.id.segmentsValue_textView));
        assertEquals("2 min 0 sec", text(controller.get(), R.id.timeValue_textView));
    }

    @Test
    public void runWithoutNameOrSegmentsIsNotOfferedTheTypeCheckSave() {
        MainActivity main = TestSupport.startMain(ANN, "4");
        main.findViewById(R.id.fab).performClick();
        TestSupport.idle();
        main.findViewById(R.id.hills_button).performClick();

        // named, no segments
        name(main, "Flat");
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        // With hills chosen, a named run with no segments leaves no dialog showing, so the type
        // check's save is not offered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a flat segment, no name
        addSegment(main, NICE_AND_STEADY, 4);
        // Clearing the name after adding a segment checks the other half: a run with segments but
        // no name gets no dialog either.
        name(main, "");
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void name(MainActivity main, String name) {
        ((TextInputLayout) main.findViewById(R.id.runName_InputLayout)).getEditText().setText(name);
    }

    /** Through the fab's segment dialog: the pace from its pop-up menu, the time in 30-second steps. */
    private static Dialog addSegment(MainActivity main, int pace, int steps) {
        main.findViewById(R.id.fab).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pace_button).performClick();
        TestSupport.idle();
        // The pace menu is a pop-up window on the application whose content is a ListView;
        // clicking its item at the pace position selects that pace.
        ListView paces = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        paces.performItemClick(null, pace, 0);
        ((SeekBar) dialog.findViewById(R.id.time_seekBar)).setProgress(steps);
        dialog.findViewById(R.id.add_button).performClick();
        TestSupport.idle();
        // The dialog is returned so callers can check whether add closed it.
        return dialog;
    }

    private static View cardView(MainActivity main) {
        // The first card in the home page's My Runs list.
        return ((RecyclerView) main.findViewById(R.id.myRuns_recyclerView)).getChildAt(0);
    }

    private static String cardText(MainActivity main, int id) {
        return ((TextView) cardView(main).findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
