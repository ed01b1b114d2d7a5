/*
 * Checks the refer-a-friend menu action for a registered user. An address such as bob@example is
 * rejected and stores nothing. A valid address creates a referral document keyed by that address,
 * recording Ann's email as its userId. Entering the same address again only shows the
 * already-referred message.
 */
package com.peltera.runwithtreadr.database;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Referral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's "refer a friend" adds a referral for a valid address, once per address.
 */
@RunWith(RobolectricTestRunner.class)
public class TreadrDatabaseTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        main = TestSupport.startMain(TestSupport.registeredUser("ann@example.com"));
    }

    @Test
    public void referAFriendAddsAValidAddressOnce() {
        refer("bob@example");
        assertEquals(main.getString(R.string.main_refer_friend_invalid_email), snackbar());
        assertFalse(TestSupport.get("collectionReferrals/bob@example").exists());

        refer("bob@example.com");
        assertEquals(main.getString(R.string.main_refer_friend_added), snackbar());
        assertEquals("ann@example.com", TestSupport.get("collectionReferrals/bob@example.com", Referral.class).getUserId());

        refer("bob@example.com");
        assertEquals(main.getString(R.string.already_referral), snackbar());
    }

    private void refer(String email) {
        // Each call opens the dialog afresh from the menu; its content view is the EditText
        // itself, so the address is typed into that view before the positive button is pressed.
        shadowOf(main).clickMenuItem(R.id.referFriend_item);
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private String snackbar() {
        // Reads the snackbar text straight away, since refer() has already ended with idle().
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
