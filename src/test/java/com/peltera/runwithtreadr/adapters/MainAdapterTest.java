/*
 * Drives the My Runs list on the home page of an activity started for a user owning runs r1 and
 * r2, and checks the delete flow end to end. The row's delete button opens a confirmation dialog.
 * Cancelling it leaves both rows. Confirming it removes the run from the stored user's list,
 * clears its shared flag, and drops it from both the adapter and the activity's list.
 */
package com.peltera.runwithtreadr.adapters;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Delete an own run from the My Runs card. */
@RunWith(RobolectricTestRunner.class)
public class MainAdapterTest {

    private static final String ANN = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void deletedRunLeavesMyRunsAndIsNoLongerShared() {
        // r1 is marked shared before it is stored, so the final assertion can show that deleting
        // it turns sharing off.
        Run morning = TestSupport.run("r1", ANN, "Morning", new RunSegment(2, 120, 1));
        morning.setShared(true);
        TestSupport.put("collectionRuns/r1", morning);
        TestSupport.put("collectionRuns/r2", TestSupport.run("r2", ANN, "Evening", new RunSegment(2, 120, 1)));
        MainActivity main = TestSupport.startMain(ANN, "4", "r1", "r2");
        RecyclerView myRuns = main.findViewById(R.id.myRuns_recyclerView);

        myRuns.getChildAt(0).findViewById(R.id.saveDelete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel_button).performClick();
        assertEquals(2, myRuns.getAdapter().getItemCount());

        myRuns.getChildAt(0).findViewById(R.id.saveDelete_button).performClick();
        // In the confirmation dialog, share_button is the one that confirms the delete; idle()
        // runs before the checks so the work the click queued has been done.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        TestSupport.idle();

        assertEquals(Collections.singletonList("r2"), TestSupport.get("collectionUsers/" + ANN, User.class).getMyRunsList());
        assertFalse(TestSupport.get("collectionRuns/r1", Run.class).isShared());
        assertEquals(1, myRuns.getAdapter().getItemCount());
        assertEquals("r2", main.getMyRunsArrayList().get(0).getRunId());
    }
}
