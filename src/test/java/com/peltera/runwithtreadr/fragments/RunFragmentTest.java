package com.peltera.runwithtreadr.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.activities.PremiumActivity;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A free user past the free runs who starts a run is asked to upgrade (job 24's entry) or to earn
 * the run with a rewarded video (job 48), which the ads stand-in never loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RunFragmentTest {

    private MainActivity main;
    private Dialog upgradeDialog;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.putDefaultRun("run1");
        User user = TestSupport.registeredUser("ann@example.com");
        user.setRunQty(1);
        main = TestSupport.startMain(user);
        TestSupport.openDefaultRun(main);
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        upgradeDialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeOpensTheUpgradeScreen() {
        upgradeDialog.findViewById(R.id.upgrade_button).performClick();
        TestSupport.idle();
        assertFalse(upgradeDialog.isShowing());
        Intent premium = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
    }

    @Test
    public void earningTheRunTellsThatNoVideoIsLoaded() {
        upgradeDialog.findViewById(R.id.cancel_button).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent rewards = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), rewards.getComponent().getClassName());
        // MainActivity is single-top, so the action comes as a new intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, rewards);
        TestSupport.idle();
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.main_rewards_video_not_loaded), message.getText().toString());
    }
}
