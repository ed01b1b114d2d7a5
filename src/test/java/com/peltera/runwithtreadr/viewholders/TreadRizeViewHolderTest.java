/*
 * Exercises the home page's TreadRize card with Robolectric. The helper treadRize opens the card's
 * dialog, picks sprints and creates a run, which must leave a RunFragment in the main container.
 * The first test checks that each re-TreadRize replaces the shown run: the number in the run's
 * name and the stored user's treadrizeQty both go up by one, while the back stack stays at one
 * entry. The second test stores quota settings and a user who already has one TreadRize. It checks
 * that re-TreadRize then sends an upgrade action to MainActivity, and that the card opens the
 * upgrade dialog.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.fragments.RunFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TreadRize from the home page's card, re-TreadRize, and the free quota. */
@RunWith(RobolectricTestRunner.class)
public class TreadRizeViewHolderTest {

    private static final String ANN = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void treadRizeOpensTheNewRunAndReTreadRizeReplacesIt() {
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser(ANN));
        treadRize(main);

        // The number after the TreadRize label in the run name counts the runs made so far.
        assertTrue(runName(main).startsWith(main.getString(R.string.treadrize) + " 1 "));
        // One back-stack entry means the run was pushed once over the home page.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, TestSupport.get("collectionUsers/" + ANN, User.class).getTreadrizeQty());

        main.findViewById(R.id.reTreadrize_button).performClick();
        TestSupport.idle();
        assertTrue(runName(main).startsWith(main.getString(R.string.treadrize) + " 2 "));
        // Still one entry, so the new run replaced the old one instead of stacking on top of it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(2, TestSupport.get("collectionUsers/" + ANN, User.class).getTreadrizeQty());

        // the one after next is due the interstitial, which makes the next run once closed
        main.findViewById(R.id.reTreadrize_button).performClick();
        TestSupport.idle();
        main.findViewById(R.id.reTreadrize_button).performClick();
        TestSupport.idle();
        // The name reads 4, so both clicks made a run, including the one that came after the
        // interstitial.
        assertTrue(runName(main).startsWith(main.getString(R.string.treadrize) + " 4 "));

        // Going back from the run returns to home, where the card must be shown again.
        main.onBackPressed();
        TestSupport.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainTreadRize_cardLayout).getVisibility());
    }

    @Test
    public void theSettingsFreeQuotaAllowsItsLastTreadRizeThenAsksForTheUpgrade() {
        Map<String, Object> settings = new HashMap<>();
        settings.put("freeRunQty", 3);
        // With the user's treadrizeQty set to 1 below, the next TreadRize is the one that reaches
        // the free quota.
        settings.put("freeTreadRizeQty", 1);
        settings.put("reTreadRizeInterstitialQty", 2);
        TestSupport.put("collectionMaster/settings", settings);
        User ann = TestSupport.registeredUser(ANN);
        ann.setTreadrizeQty(1);
        MainActivity main = TestSupport.startMain(ann);

        // the last free one, whose re-TreadRize asks MainActivity for the upgrade dialog
        treadRize(main);
        main.findViewById(R.id.reTreadrize_button).performClick();
        // There is no idle before this read, so the upgrade intent is recorded during the click
        // itself.
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("actionDisplayTreadRizeUpgrade", upgrade.getAction());
        // The count goes from 1 to 2 on the TreadRize, and the refused re-TreadRize adds nothing.
        assertEquals(2, TestSupport.get("collectionUsers/" + ANN, User.class).getTreadrizeQty());

        // and so does the card
        main.onBackPressed();
        TestSupport.idle();
        main.findViewById(R.id.mainTreadRize_cardLayout).performClick();
        TestSupport.idle();
        // The latest dialog holds an upgrade button instead of the run-creation dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_button));
    }

    /**
     * The sprints and create clicks happen in the same dialog with no idle between them. Only the
     * final idle lets the fragment switch complete.
     */
    private static void treadRize(MainActivity main) {
        main.findViewById(R.id.mainTreadRize_cardLayout).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sprints_button).performClick();
        dialog.findViewById(R.id.create_button).performClick();
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RunFragment);
    }

    private static String runName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.runName_textView)).getText().toString();
    }
}
