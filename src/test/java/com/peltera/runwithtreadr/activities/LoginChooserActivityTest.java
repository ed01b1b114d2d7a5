/*
 * Checks where LoginChooserActivity sends the user after sign-in, using TestSupport to seed
 * documents, sign in and idle the looper. An account whose email has a document under
 * collectionUsers goes to MainActivity, and an account without one goes to EditProfileActivity for
 * registration. A cancelled sign-in, or one without an email address, ends signed out, with
 * LoginChooserActivity started again. A user who is already signed in skips the screen, and a
 * notification's action and extra are passed on to MainActivity.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.Notification;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, then on to the main screen or to registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginChooserActivityTest {

    @Before
    public void setUp() {
        // Each test starts from TestSupport.reset(), so documents and sign-in state from one test
        // are not seen by the next.
        TestSupport.reset();
    }

    @Test
    public void anAccountWithAUserDocumentGoesToMainANewOneToRegistration() {
        User user = new User();
        user.setEmail("runner@example.com");
        // The document key is the account's email, which is how the activity decides between main
        // and registration.
        TestSupport.put("collectionUsers/runner@example.com", user);

        // signIn returns the intent the activity started after sign-in completed.
        Intent main = TestSupport.signIn("runner@example.com");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Comparing with equals means exactly these two flags are set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertEquals("runner@example.com", RuntimeEnvironment.getApplication()
                .getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).getString("email", null));

        // Signing out first makes the next sign-in a new account, and with no document for that
        // email it is sent to registration.
        FirebaseAuth.getInstance().signOut();
        Intent registration = TestSupport.signIn("new@example.com");
        assertEquals(EditProfileActivity.class.getName(), registration.getComponent().getClassName());
        // The default of false makes the assertion pass only if the extra was actually set to
        // true.
        assertTrue(registration.getBooleanExtra("isRegisteringUser", false));
    }

    @Test
    public void backingOutOfTheSignInScreenSignsOutAndOpensItAgain() {
        Activity login = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        // setup() launches the sign-in screen for a result. Its intent is kept so the result below
        // is matched to that request.
        Intent signInIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // A user is signed in before the result arrives, so the assertion shows that cancelling
        // signs them out.
        FirebaseAuth.getInstance().signInWithEmail("half@example.com");

        shadowOf(login).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        // Lets the sign-out and the restart run before the checks.
        TestSupport.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginChooserActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The old screen finishes, so only the restarted one remains.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountWithoutAnEmailAddressIsSignedOutAndAsksAgain() {
        Activity login = Robolectric.buildActivity(LoginChooserActivity.class).setup().get();
        Intent signInIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // An account with a null email is the case under test.
        FirebaseAuth.getInstance().signInWithEmail(null);

        // Even with RESULT_OK, the missing email makes the activity sign out and ask again.
        shadowOf(login).receiveResult(signInIntent, Activity.RESULT_OK, null);
        TestSupport.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginChooserActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserSkipsTheScreenAndANotificationGoesOnToMain() {
        // A user document exists for the signed-in email, so the activity goes straight on to
        // MainActivity.
        TestSupport.put("collectionUsers/runner@example.com", new User());
        FirebaseAuth.getInstance().signInWithEmail("runner@example.com");
        // The notification's title, "New runs", is what the last assertion reads back from the
        // forwarded intent.
        Notification notification = new Notification(4, "New runs", "Try them", 2, null, true);
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), LoginChooserActivity.class)
                .setAction("displayNotificationDialog").putExtra("argNotification", notification);

        Activity login = Robolectric.buildActivity(LoginChooserActivity.class, tapped).setup().get();
        TestSupport.idle();

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("displayNotificationDialog", main.getAction());
        // The extra arrives as a Serializable and is cast back to Notification.
        assertEquals("New runs", ((Notification) main.getSerializableExtra("argNotification")).getTitle());
    }
}
