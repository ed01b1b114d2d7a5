package com.peltera.runwithtreadr.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 as MainActivity's menu opens it: the profile edited, saved and reloaded into the pages. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void editedProfileIsSavedAndReloadedIntoTheProfilePage() {
        User user = TestSupport.registeredUser(EMAIL);
        // the registration form asks for these too, and its weight picker writes "60.0 kg"
        user.setDisplayName("ann");
        user.setBirthday("1990-04-02");
        user.setWeight("60.0 kg");
        MainActivity main = TestSupport.startMain(user);
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        assertEquals("Ann Runner", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.editProfile_item);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(started.intent.getBooleanExtra("isRegisteringUser", false));
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, started.intent).setup().get();
        TestSupport.idle();
        TextInputLayout firstName = edit.findViewById(R.id.firstName_InputLayout);
        assertEquals("Ann", firstName.getEditText().getText().toString());
        firstName.getEditText().setText("Anna");
        edit.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        User saved = TestSupport.get("collectionUsers/" + EMAIL, User.class);
        assertEquals("Anna", saved.getFirstName());

        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals("Anna Runner", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
    }
}
