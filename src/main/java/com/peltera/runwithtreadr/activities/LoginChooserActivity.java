/*
 * Sends a user to registration, to the main screen, or back through sign-in, depending on their
 * Firebase account and Firestore record. If FirebaseAuth already holds a user, checkForUser runs
 * at once. Otherwise a FirebaseUI sign-in screen with email, Facebook and Google providers and a
 * custom picker layout is started for result. On success the account email is saved to preferences
 * and checkForUser runs. checkForUser reads the document collectionUsers/<email>: a missing
 * document leads to EditProfileActivity, an existing one to MainActivity, and failures sign out
 * and relaunch this activity. A Notification passed in the launching intent is forwarded to
 * MainActivity.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Notification;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.List;

public class LoginChooserActivity extends AppCompatActivity {

    private final String TAG = LoginChooserActivity.class.getSimpleName();
    /**
     * Filled only from the "argNotification" extra; isNotification is true only when that extra
     * was present and non-null.
     */
    private Notification notification;
    private boolean isNotification = false;
    /**
     * Matched in onActivityResult to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 7117;
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private ConstraintLayout loadingConstraintLayout;
    private AnimatedVectorDrawableCompat loadingAnimation;
    private AppCompatImageView loadingImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get the Shared Preferences
        sharedPrefs = getSharedPreferences("TreadR_Prefs", MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Set the Application Theme Preference
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));

        super.onCreate(savedInstanceState);

        // Get Notification from Intent Calling Activity, if present, set isNotification flag
        if (getIntent() != null){
            // getSerializableExtra yields null when the extra is absent, leaving isNotification
            // false.
            notification = (Notification) getIntent().getSerializableExtra("argNotification");
            if (notification != null){
                isNotification = true;
            }
        }

        // First, if already signed in, check the user in the database; otherwise, load the AuthUI Process
        if (firebaseAuth.getCurrentUser() != null){
            checkForUser();

        } else {
            // Create the List of AuthUI SignIn Providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build(),
                    new AuthUI.IdpConfig.FacebookBuilder().build(),
                    new AuthUI.IdpConfig.GoogleBuilder().build());

            // Create the custom AuthMethodPickerLayout
            AuthMethodPickerLayout customLayout = new AuthMethodPickerLayout
                    .Builder(R.layout.activity_login_chooser)
                    .setEmailButtonId(R.id.email_button)
                    .setFacebookButtonId(R.id.facebook_button)
                    .setGoogleButtonId(R.id.google_button)
                    .build();

            // Create and start the AuthUI Intent

            Log.d(TAG, "onCreate: " + "Starting Sign In for Result");

            // The result comes back through onActivityResult with requestCode RC_SIGN_IN.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setIsSmartLockEnabled(false)
                            .setAvailableProviders(providers)
                            .setAuthMethodPickerLayout(customLayout)
                            .setTheme(R.style.AppTheme_NoActionBar_Login)
                            .build(),
                    RC_SIGN_IN);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + "requestCode: " + requestCode +  " resultCode: " +
                resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Get the IdpResponse from Intent
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // After Successful AuthUI process, switch to MainActivity if it's a returning
            // user; otherwise, send to the EditProfile activity for registration
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult: " + "OK");
                // Saves the signed-in account's email under "email" before the Firestore lookup.
                prefEditor.putString("email", firebaseAuth.getCurrentUser().getEmail());
                prefEditor.apply();
                checkForUser();

            } else {
                Log.d(TAG, "onActivityResult: " + "AuthUI Login Failed");
                // Any result other than RESULT_OK, including a cancelled picker, signs out and
                // relaunches, which shows the picker again.
                restartActivity();
            }
        }
    }

    private void registerUser(){
        Log.d(TAG, "registerUser: ");
        Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
        // Marks the launch as a registration through the isRegisteringUser extra.
        intent.putExtra("isRegisteringUser", true);
        startActivity(intent);
        finish();
    }

    private void restartActivity(){
        // Signing out first means the relaunched instance finds no current user and takes the
        // sign-in branch instead of calling checkForUser again.
        firebaseAuth.signOut();
        startActivity(new Intent(getApplicationContext(), LoginChooserActivity.class));
        finish();
    }

    private void gotoMain(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already at the top of its task instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (isNotification){
            // The action and the notification extra are added only when this activity was launched
            // with a notification.
            intent.setAction("displayNotificationDialog");
            intent.putExtra("argNotification", notification);
        }
        startActivity(intent);
        finish();
    }

    private void checkForUser(){
        Log.d(TAG, "checkForUser: ");
        // Errors thrown synchronously, such as from a null current user, reach the outer catch,
        // which signs out and restarts.
        try {
            FirebaseFirestore database = FirebaseFirestore.getInstance();

            // Users are stored at collectionUsers/<email>: a missing document sends to
            // registration, an existing one to the main screen. An account without an email
            // address has no document of its own, so it signs out and sees the picker again.
            if (firebaseAuth.getCurrentUser().getEmail() == null) {
                restartActivity();
                return;
            }
            database.document("collectionUsers/" + firebaseAuth.getCurrentUser()
                    .getEmail()).get()
                    .addOnCompleteListener(
                            new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {

                                    // The Tasks API runs this listener on the main thread, so
                                    // starting activities from it is allowed.
                                    if (task.isSuccessful()) {

                                        try {

                                            // exists() tells a returning user, who has a stored
                                            // profile, from a new account that still needs
                                            // registering.
                                            if (!(task.getResult().exists())) {

                                                Log.d(TAG, "onComplete: User not in database");
                                                registerUser();

                                            } else {

                                                Log.d(TAG, "onComplete: User already in database");
                                                gotoMain();
                                            }

                                        } catch (NullPointerException e){
                                            // A NullPointerException here is only printed, and no
                                            // navigation follows.
                                            e.printStackTrace();
                                        }

                                    } else {
                                        try {

                                            Log.d(TAG, "onComplete: " + "There was a problem: " +
                                                    task.getException());
                                            // A failed read, for example with no network, is
                                            // treated like a failed sign-in: sign out and show the
                                            // picker again.
                                            restartActivity();

                                        } catch (RuntimeExecutionException e){
                                            e.printStackTrace();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
        } catch (Exception e){
            e.printStackTrace();
            restartActivity();
        }
    }

    /**
     * The lifecycle overrides below only log; they save and release nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
}
