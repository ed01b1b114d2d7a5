/*
 * Opens DonateActivity from MainActivity's options menu for a signed-in user and checks that the
 * user travels in the intent, that the list holds five donations and that pressing the first one
 * neither finishes the activity nor records a purchase. reset runs before each test, so the store
 * starts empty and signed out.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's donate item lists the five donations; a donation started there ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    /**
     * The address is both the sign-in account and the user's document id, because startMain stores
     * the user under its email.
     */
    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void menuOpensTheFiveDonationsAndADonationEndsUnpaid() {
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser(EMAIL));
        // clickMenuItem is true when the activity handled the item, which here starts
        // DonateActivity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.donate_item));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EMAIL, ((User) started.getSerializableExtra(Constants.ARG_USER)).getEmail());
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, started).setup().get();
        TestSupport.idle();

        RecyclerView list = donate.findViewById(R.id.donation_recyclerView);
        // The count is read after idling, once the list has been filled.
        assertEquals(5, list.getAdapter().getItemCount());
        TestSupport.row(list, 0).itemView.findViewById(R.id.donate_button).performClick();
        TestSupport.idle();
        // No payment completes, so the screen stays open and the stored purchases list is still
        // empty.
        assertFalse(donate.isFinishing());
        assertTrue(TestSupport.get("collectionUsers/" + EMAIL, User.class).getPurchasesList().isEmpty());
    }
}
