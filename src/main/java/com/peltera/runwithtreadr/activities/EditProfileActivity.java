/*
 * Shows and saves the signed-in user's profile form, either as a first-time sign-up or as an edit
 * of an existing Firestore user document keyed by the account email. onCreate either starts with
 * an empty User and builds the form at once, or first loads the document through getUser and
 * builds the form when that read completes. setupFields wires every input and prefills it from the
 * sign-in account or from the loaded User. Height, weight and birthday are chosen in modal picker
 * dialogs, whose unit choice is written back to shared preferences. The save button first marks
 * invalid fields, then validate gates a read-then-write of the document, while a
 * storage-permission flow guards the image picker that supplies the saved photo URL.
 */
package com.peltera.runwithtreadr.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Pace;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewmodels.EditProfileViewModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the permission-result callback so the storage request started from the photo button
 * comes back to onRequestPermissionsResult in this activity.
 */
public class EditProfileActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = "EditProfileActivity";

    private Toolbar toolbar;

    /**
     * Static, so every instance shares the preferences handle and editor assigned in onCreate; the
     * unit dialogs commit their choices through this editor immediately.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private EditProfileViewModel viewModel;

    /**
     * Chooses the prefill source, whether the terms section is shown and required, and whether
     * saving creates the document with set or changes it with update.
     */
    private boolean isRegisteringUser;
    /**
     * Set when a save attempt found the terms box unticked and tinted it as an error; the checkbox
     * listener uses it to restore the normal tint once, on the next change.
     */
    private boolean isAgreeError = false;
    /**
     * Shared by the height and weight dialogs: a unit button sets it only when switching from the
     * other unit, so the converted values get applied, and clears it right after applying them.
     */
    private boolean convert;

    /**
     * Starts empty and is filled from the Firebase photo on sign-up, the loaded User when editing,
     * or the image picker result; saveProfile writes it under photoUrl.
     */
    String profilePhotoUrl = "";

    private ImageView profileImageButton;

    /**
     * Set by checkForErrors from the checked gender button to male, female or other; it keeps its
     * last value when nothing is checked.
     */
    String gender = "";
    private MaterialButtonToggleGroup genderButtonGroup;
    private TextInputLayout firstNameEditText;
    private TextInputLayout lastNameEditText;
    private TextInputLayout displayNameEditText;
    private TextInputLayout emailEditText;
    private TextInputLayout heightEditText;
    private TextInputLayout weightEditText;
    private TextInputLayout birthdayEditText;
    private TextInputLayout distanceGoalEditText;
    private TextInputLayout caloriesGoalEditText;
    private TextInputLayout stepGoalEditText;

    private ConstraintLayout termsConstraintLayout;
    private CheckBox agreeCheckBox;
    private TextView termsTextView;

    private Button saveButton;


    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences and stored theme are applied before super.onCreate and setContentView,
        // so the theme choice is in place before the layout inflates.
        sharedPrefs = getSharedPreferences("TreadR_Prefs", MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        Utils.applyTheme(sharedPrefs.getInt("themePreference", Constants.THEME_PREFERENCE_DEFAULT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // The User being edited lives in this ViewModel; both branches below set viewModel.user
        // before the form reads or writes it.
        viewModel = ViewModelProviders.of(this).get(EditProfileViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Without the isRegisteringUser extra the flag stays false and the screen runs in edit
        // mode.
        if (getIntent() != null) {
            isRegisteringUser = getIntent().getBooleanExtra("isRegisteringUser", false);
        }

        // If any of these toolbar calls throws a NullPointerException it is printed and onCreate
        // carries on, only without the back navigation wiring.
        try {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
            toolbar.setNavigationContentDescription(getString(R.string.back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Sign-up starts from a blank User and builds the form immediately; edit mode defers
        // setupFields to the completion callback of the Firestore read in getUser.
        if (isRegisteringUser) {
            viewModel.user = new User();
            setupFields();
            // In both branches the initialized flag is only set after setupFields has wired the
            // form.
            viewModel.initialized = true;
        } else {
            getUser();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads the document at collectionUsers/ followed by the current Firebase user's email, once.
     * The callback replaces viewModel.user only when the read succeeds and the document exists; on
     * failure or a missing document the previous user value is kept. A null current user throws
     * before the read is started and is caught here, in which case setupFields never runs.
     */
    private void getUser() {
        try {
            FirebaseFirestore.getInstance()
                    .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "getUserInfo: Success");
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    viewModel.user = dataSnapshot.toObject(User.class);
                                }
                            } else {
                                Log.d(TAG, "getUserInfo: Failed: ");
                            }
                            // Runs for both outcomes of the read, so the views are wired even when
                            // loading failed; loadUserData then skips a null user.
                            setupFields();
                            viewModel.initialized = true;
                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up and wires each form view, then prefills it. It must run after viewModel.user is
     * set, because the edit branch reads it through loadUserData and the country step writes into
     * it. Height, weight and birthday have keyboard input disabled and open picker dialogs on
     * click or focus; the other text fields only clear their error when focused.
     */
    private void setupFields() {
        profileImageButton = findViewById(R.id.photo_imageView);
        profileImageButton.setHapticFeedbackEnabled(true);
        profileImageButton.setOnTouchListener(new HapticListner());
        profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker directly when storage write permission is held; otherwise
                // checkWritePermission runs the rationale and request flow, which opens the same
                // picker once granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent settingsIntent = new Intent(EditProfileActivity.this, SelectImageActivity.class);
                    startActivityForResult(settingsIntent, Constants.RESULT_PROFILE_IMAGE);
                } else {
                    checkWritePermission();
                }
            }
        });
        genderButtonGroup = findViewById(R.id.gender_ButtonToggleGroup);
        genderButtonGroup.setHapticFeedbackEnabled(true);
        genderButtonGroup.setOnTouchListener(new HapticListner());
        genderButtonGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                genderButtonGroup.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
                genderButtonGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.transparent));
                genderButtonGroup.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        firstNameEditText = findViewById(R.id.firstName_InputLayout);
        Utils.setHaptic(firstNameEditText);
        // Focusing a text field removes a mandatory-field error left by an earlier save attempt,
        // so the user sees the error only until they return to the field.
        firstNameEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(firstNameEditText);
                }
            }
        });
        lastNameEditText = findViewById(R.id.lastName_InputLayout);
        Utils.setHaptic(lastNameEditText);
        lastNameEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(lastNameEditText);
                }
            }
        });
        displayNameEditText = findViewById(R.id.displayName_InputLayout);
        Utils.setHaptic(displayNameEditText);
        displayNameEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(displayNameEditText);
                }
            }
        });
        emailEditText = findViewById(R.id.email_InputLayout);
        Utils.setHaptic(emailEditText);
        emailEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(emailEditText);
                }
            }
        });
        heightEditText = findViewById(R.id.height_InputLayout);
        // TYPE_NULL keeps the soft keyboard away, so the value can only come from heightDialog.
        // The focus listener handles the first tap, which gives focus; the click listener handles
        // later taps while the field already has focus.
        heightEditText.getEditText().setInputType(InputType.TYPE_NULL);
        Utils.setHaptic(heightEditText);
        heightEditText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightDialog();
            }
        });
        heightEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    heightDialog();
                }
            }
        });
        weightEditText = findViewById(R.id.wight_InputLayout);
        // Weight follows the same keyboard-free pattern as height and opens weightDialog instead.
        weightEditText.getEditText().setInputType(InputType.TYPE_NULL);
        Utils.setHaptic(weightEditText);
        weightEditText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightDialog();
            }
        });
        weightEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    weightDialog();
                }
            }
        });
        birthdayEditText = findViewById(R.id.birthday_InputLayout);
        // Birthday follows the same pattern and opens birthdayDialog, whose OK button writes the
        // yyyy-MM-dd text this field holds.
        birthdayEditText.getEditText().setInputType(InputType.TYPE_NULL);
        Utils.setHaptic(birthdayEditText);
        birthdayEditText.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog();
            }
        });
        birthdayEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    birthdayDialog();
                }
            }
        });
        distanceGoalEditText = findViewById(R.id.distanceGoal_InputLayout);
        // The hint appends the distance unit chosen by the distancePref preference, true by
        // default; saveProfile converts the typed goal with that same preference.
        distanceGoalEditText.setHint(getString(R.string.distance) + " (" + Utils.getDistanceMeasurement(this, sharedPrefs.getBoolean("distancePref", true)) + ")");
        distanceGoalEditText.setHapticFeedbackEnabled(true);
        distanceGoalEditText.setOnTouchListener(new HapticListner());
        distanceGoalEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(distanceGoalEditText);
                }
            }
        });
        caloriesGoalEditText = findViewById(R.id.caloriesGoal_InputLayout);
        caloriesGoalEditText.setHapticFeedbackEnabled(true);
        caloriesGoalEditText.setOnTouchListener(new HapticListner());
        caloriesGoalEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(caloriesGoalEditText);
                }
            }
        });
        stepGoalEditText = findViewById(R.id.stepGoal_InputLayout);
        stepGoalEditText.setHapticFeedbackEnabled(true);
        stepGoalEditText.setOnTouchListener(new HapticListner());
        stepGoalEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearError(stepGoalEditText);
                }
            }
        });
        // Hidden by default; only the sign-up branch further down makes the terms section visible.
        termsConstraintLayout = findViewById(R.id.terms_constraintLayout);
        termsConstraintLayout.setVisibility(View.GONE);
        agreeCheckBox = findViewById(R.id.agree_checkBox);
        Utils.setHaptic(agreeCheckBox);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Restores the normal look only once after an error; later toggles change nothing
                // until checkForErrors flags the box again. API 21 and later tint the checkbox
                // button, older versions use its background colour instead.
                if (isAgreeError) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        agreeCheckBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSecondary)));
                    } else {
                        agreeCheckBox.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    isAgreeError = false;
                }
            }
        });
        termsTextView = findViewById(R.id.termsConditions_textView);
        Utils.setHaptic(termsTextView);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the terms page in any app that handles a view intent; when none is
                // installed ActivityNotFoundException is caught and nothing is shown.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.treadr-app.example/runwithtreadr/termsconditions.html"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        saveButton = findViewById(R.id.saveProfile_button);
        Utils.setHaptic(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForErrors only marks fields on screen; saveProfile runs validate itself and
                // writes only when everything passes. Calling both in this order lets errors show
                // even when nothing is saved.
                Utils.hideKeyboard(EditProfileActivity.this, saveButton);
                checkForErrors();
                saveProfile();
            }
        });

        // Sign-up prefill: names from the last Google Sign-In account if one exists, display name
        // and email from the Firebase user, goals from stored preferences with defaults 3.0, 300
        // and 3000, and the Firebase photo when it has one. The whole block is skipped when no
        // Firebase user is signed in.
        if (isRegisteringUser) {
            if (firebaseAuth.getCurrentUser() != null) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    firstNameEditText.getEditText().setText(account.getGivenName());
                    lastNameEditText.getEditText().setText(account.getFamilyName());
                }

                displayNameEditText.getEditText().setText(firebaseAuth.getCurrentUser().getDisplayName());
                emailEditText.getEditText().setText(firebaseAuth.getCurrentUser().getEmail());
                distanceGoalEditText.getEditText().setText(String.valueOf(sharedPrefs.getFloat("distanceUnitPref", 3.0f)));
                caloriesGoalEditText.getEditText().setText(String.valueOf(sharedPrefs.getLong(Constants.CALORIES_UNIT_PREF, 300L)));
                stepGoalEditText.getEditText().setText(String.valueOf(sharedPrefs.getLong(Constants.STEP_UNIT_PREF, 3000L)));

                if (firebaseAuth.getCurrentUser().getPhotoUrl() != null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.ic_profile_photo)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                    Glide.with(this)
                            .load(firebaseAuth.getCurrentUser().getPhotoUrl())
                            .apply(requestOptions)
                            .into(profileImageButton);

                    // The photo URL is kept as a string so saveProfile can store it even when the
                    // user never picks a new image.
                    profilePhotoUrl = firebaseAuth.getCurrentUser().getPhotoUrl().toString();
                }
            }
            termsConstraintLayout.setVisibility(View.VISIBLE);
            saveButton.setText(getString(R.string.sign_up));
        } else {
            // Edit mode fills the form from the loaded User; loadUserData does nothing for a null
            // user.
            loadUserData(viewModel.user);
        }


        // Sets the user's country from the mobile network's ISO code rendered as a display name in
        // the default locale, for example a network code of de gives Germany under an English
        // locale. Any exception from the telephony service or from a null user is printed and the
        // country stays unchanged.
        try {
            Context context = getApplicationContext();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String country = new Locale("", tm.getNetworkCountryIso()).getDisplayCountry();

            // Fall back to the device locale's country when the network country is unknown
            if (country.equals("") && country.length() <= 0) {
                // Only this fallback branch adds the local_ prefix, so the stored value shows
                // whether it came from the network or from the device locale.
                country = "local_" + getResources().getConfiguration().locale.getDisplayCountry();
                viewModel.user.setCountry(country);
            } else {
                viewModel.user.setCountry(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen picker for height in either feet and inches or centimetres, starting in
     * the unit stored under heightPref, where true means feet. The field's existing text seeds the
     * pickers, or constants do when it is empty. The unit buttons convert the current picker
     * values when switching, and OK writes formatted text back to the field. Nothing reaches the
     * user document until the profile is saved.
     */
    private void heightDialog() {
        clearError(heightEditText);
        final Dialog heightDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        heightDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        heightDialog.setContentView(R.layout.dialog_height_picker);

        final NumberPicker numberPicker1 = heightDialog.findViewById(R.id.numberPicker1);
        final NumberPicker numberPicker2 = heightDialog.findViewById(R.id.numberPicker2);

        final TextView pointTextView = heightDialog.findViewById(R.id.point_textView);
        final TextView quoteTextView = heightDialog.findViewById(R.id.quote_textView);
        final TextView cmTextView = heightDialog.findViewById(R.id.cm_textView);

        final MaterialButtonToggleGroup measurementGroup = heightDialog.findViewById(R.id.measurement_ButtonToggleGroup);
        final Button feetButton = heightDialog.findViewById(R.id.feet_button);
        final Button cmButton = heightDialog.findViewById(R.id.cm_button);

        Button okButton = heightDialog.findViewById(R.id.ok_button);

        // Each check change writes heightPref: feet checked gives true, cm checked gives false. It
        // is registered before the initial check below, so that call fires it too and rewrites the
        // preference with the value it already had.
        measurementGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                switch (checkedId) {
                    case R.id.feet_button:
                        prefEditor.putBoolean("heightPref", isChecked).commit();
                        break;

                    case R.id.cm_button:
                        prefEditor.putBoolean("heightPref", !isChecked).commit();
                        break;
                }
            }
        });
        measurementGroup.check(sharedPrefs.getBoolean("heightPref", true) ? feetButton.getId() : cmButton.getId());

        // Feet mode: numberPicker1 holds feet from 0 to 8 and numberPicker2 holds inches from 0 to
        // 11.
        if (sharedPrefs.getBoolean("heightPref", true)) {
            pointTextView.setVisibility(View.VISIBLE);
            quoteTextView.setVisibility(View.VISIBLE);
            cmTextView.setVisibility(View.GONE);

            numberPicker2.setVisibility(View.VISIBLE);

            numberPicker1.setMinValue(0);
            numberPicker1.setMaxValue(8);

            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(11);

            if (heightEditText.getEditText().getText() == null || heightEditText.getEditText().getText().length() == 0) {
                numberPicker1.setValue(Constants.HEIGHT_DEFAULT_IN_FEET_[0]);
                numberPicker2.setValue(Constants.HEIGHT_DEFAULT_IN_FEET_[1]);
            } else {
                // Both pickers are seeded from the same field text through Utils.getFeetHeight,
                // the boolean choosing which of the two values is returned for each picker.
                numberPicker1.setValue(Utils.getFeetHeight(heightEditText.getEditText().getText().toString(), true));
                numberPicker2.setValue(Utils.getFeetHeight(heightEditText.getEditText().getText().toString(), false));
            }
        } else {
            // Centimetre mode uses a single picker from 100 to 250 and hides the inch picker,
            // whose visibility the unit buttons later use to tell which unit is shown.
            pointTextView.setVisibility(View.GONE);
            quoteTextView.setVisibility(View.GONE);
            cmTextView.setVisibility(View.VISIBLE);

            numberPicker2.setVisibility(View.GONE);

            numberPicker1.setMinValue(100);
            numberPicker1.setMaxValue(250);

            if (heightEditText.getEditText().getText() == null || heightEditText.getEditText().getText().length() == 0) {
                numberPicker1.setValue(Constants.HEIGHT_DEFAULT_IN_CM_);
            } else {
                try {
                    // Strips a space plus the cm string before parsing, so text written by OK in
                    // cm mode parses back to its number; any other text fails parsing, is printed,
                    // and the picker keeps its current value.
                    numberPicker1.setValue(Integer.parseInt(heightEditText.getEditText().getText().toString().trim().replace(" " + getString(R.string.cm), "")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Converts only when switching from centimetres, detected by the inch picker being hidden;
        // pressing feet while already in feet keeps the shown values. The feet ranges are set
        // before the converted values so they are not limited by the centimetre range.
        feetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] ft = new int[2];

                if (numberPicker2.getVisibility() == View.GONE) {
                    convert = true;
                    ft = Utils.getFtFromCm(String.valueOf(numberPicker1.getValue()), getString(R.string.cm));
                }

                measurementGroup.check(feetButton.getId());
                pointTextView.setVisibility(View.VISIBLE);
                quoteTextView.setVisibility(View.VISIBLE);
                cmTextView.setVisibility(View.GONE);

                numberPicker2.setVisibility(View.VISIBLE);

                numberPicker1.setMinValue(0);
                numberPicker1.setMaxValue(8);
                numberPicker2.setMinValue(0);
                numberPicker2.setMaxValue(11);

                if (convert) {
                    numberPicker1.setValue(ft[0]);
                    numberPicker2.setValue(ft[1]);
                    convert = false;
                }
            }
        });
        // Builds the feet-and-inches text in the same form OK writes and converts it with
        // Utils.getCmFromFt, but only when switching from feet, detected by the inch picker being
        // visible.
        cmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cm = 0;

                if (numberPicker2.getVisibility() == View.VISIBLE) {
                    convert = true;
                    cm = Utils.getCmFromFt(numberPicker1.getValue() + getString(R.string.apostrophe) + numberPicker2.getValue() + getString(R.string.quote));
                }

                measurementGroup.check(cmButton.getId());
                pointTextView.setVisibility(View.GONE);
                quoteTextView.setVisibility(View.GONE);
                cmTextView.setVisibility(View.VISIBLE);

                numberPicker2.setVisibility(View.GONE);

                numberPicker1.setMinValue(100);
                numberPicker1.setMaxValue(250);

                if (convert) {
                    numberPicker1.setValue(cm);
                    convert = false;
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats by the current heightPref, which the unit buttons keep in step with the
                // shown unit: feet 5 and inches 10 become 5, the apostrophe string, 10 and the
                // quote string, while 178 in cm mode becomes 178, a space and the cm string.
                if (sharedPrefs.getBoolean("heightPref", true)) {
                    heightEditText.getEditText().setText(numberPicker1.getValue() + getString(R.string.apostrophe) + numberPicker2.getValue() + getString(R.string.quote));
                } else {
                    heightEditText.getEditText().setText(numberPicker1.getValue() + " " + getString(R.string.cm));
                }

                heightDialog.cancel();

            }
        });

        heightDialog.show();
    }

    /**
     * Same flow as heightDialog for weight, with weightPref true meaning pounds. Both units use a
     * whole-number picker plus a tenths picker from 0 to 9, the whole part ranging 20 to 700 for
     * pounds and 10 to 400 for kilograms. The unit label text, not picker visibility, tells the
     * unit buttons which unit is currently shown.
     */
    private void weightDialog() {
        clearError(weightEditText);
        final Dialog weightDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        weightDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        weightDialog.setContentView(R.layout.dialog_weight_picker);

        final NumberPicker numberPicker1 = weightDialog.findViewById(R.id.numberPicker1);
        final NumberPicker numberPicker2 = weightDialog.findViewById(R.id.numberPicker2);

        final TextView pointTextView = weightDialog.findViewById(R.id.point_textView);
        final TextView lbTextView = weightDialog.findViewById(R.id.lb_textView);

        final MaterialButtonToggleGroup measurementGroup = weightDialog.findViewById(R.id.measurement_ButtonToggleGroup);
        final Button lbButton = weightDialog.findViewById(R.id.lb_button);
        final Button kgButton = weightDialog.findViewById(R.id.kg_button);

        Button okButton = weightDialog.findViewById(R.id.ok_button);


        // lb checked stores true and kg checked stores false, so weightPref follows the checked
        // button.
        measurementGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                switch (checkedId) {
                    case R.id.kg_button:
                        prefEditor.putBoolean("weightPref", !isChecked).commit();
                        break;

                    case R.id.lb_button:
                        prefEditor.putBoolean("weightPref", isChecked).commit();
                        break;
                }
            }
        });
        measurementGroup.check(sharedPrefs.getBoolean("weightPref", true) ? lbButton.getId() : kgButton.getId());

        if (sharedPrefs.getBoolean("weightPref", true)) {
            lbTextView.setText(getString(R.string.lb));

            numberPicker1.setMinValue(20);
            numberPicker1.setMaxValue(700);

            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(9);

            if (weightEditText.getEditText().getText() == null || weightEditText.getEditText().getText().length() == 0) {
                numberPicker1.setValue(Constants.WEIGHT_DEFAULT_IN_LB);
                numberPicker2.setValue(0);
            } else {
                // Utils.getWeightFromString turns the field text and its unit string into the
                // whole and tenths values for the two pickers.
                int[] lb = Utils.getWeightFromString(weightEditText.getEditText().getText().toString(), getString(R.string.lb));

                numberPicker1.setValue(lb[0]);
                numberPicker2.setValue(lb[1]);
            }
        } else {
            lbTextView.setText(getString(R.string.kg));
            numberPicker1.setMinValue(10);
            numberPicker1.setMaxValue(400);

            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(9);

            if (weightEditText.getEditText().getText() == null || weightEditText.getEditText().getText().length() == 0) {
                numberPicker1.setValue(Constants.WEIGHT_DEFAULT_IN_KG);
                numberPicker2.setValue(0);
            } else {
                int[] kg = Utils.getWeightFromString(weightEditText.getEditText().getText().toString(), getString(R.string.kg));

                numberPicker1.setValue(kg[0]);
                numberPicker2.setValue(kg[1]);
            }
        }


        lbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] lb = new int[2];

                // Converts only when the label still shows kilograms, passing the current value in
                // the same text form OK writes, for example 72, the point string, 5, a space and
                // the kg string.
                if (lbTextView.getText().toString().equals(getString(R.string.kg))) {
                    convert = true;
                    lb = Utils.getLbFromKg(numberPicker1.getValue() + getString(R.string.point) + numberPicker2.getValue() + " " + getString(R.string.kg), getString(R.string.kg));
                }

                measurementGroup.check(lbButton.getId());
                lbTextView.setText(getString(R.string.lb));

                numberPicker1.setMinValue(20);
                numberPicker1.setMaxValue(700);
                numberPicker2.setMinValue(0);
                numberPicker2.setMaxValue(9);

                if (convert) {
                    numberPicker1.setValue(lb[0]);
                    numberPicker2.setValue(lb[1]);
                    convert = false;
                }
            }
        });
        kgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] kg = new int[2];

                // Converts from pounds only when the label still shows pounds; the result's two
                // parts go into the pickers after the kilogram ranges are set, so they are not
                // limited by the pound range.
                if (lbTextView.getText().toString().equals(getString(R.string.lb))) {
                    convert = true;
                    kg = Utils.getKgFromLb(numberPicker1.getValue() + getString(R.string.point) + numberPicker2.getValue() + " " + getString(R.string.lb), getString(R.string.lb));
                }

                lbTextView.setText(getString(R.string.kg));

                numberPicker1.setMinValue(10);
                numberPicker1.setMaxValue(400);
                numberPicker2.setMinValue(0);
                numberPicker2.setMaxValue(9);

                if (convert) {
                    numberPicker1.setValue(kg[0]);
                    numberPicker2.setValue(kg[1]);
                    convert = false;
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the whole part, the point string, the tenths, a space and the unit string
                // for the unit in weightPref, for example 160, point, 4 and the lb string.
                if (sharedPrefs.getBoolean("weightPref", true)) {
                    weightEditText.getEditText().setText(numberPicker1.getValue() + getString(R.string.point) + numberPicker2.getValue() + " " + getString(R.string.lb));
                } else {
                    weightEditText.getEditText().setText(numberPicker1.getValue() + getString(R.string.point) + numberPicker2.getValue() + " " + getString(R.string.kg));
                }

                weightDialog.cancel();

            }
        });

        weightDialog.show();
    }

    /**
     * Picks a birthday kept as yyyy-MM-dd text. The picker starts twenty years before today when
     * the field is empty, otherwise at the date parsed from the field. OK rejects a date for which
     * Utils.getAge returns -1 by clearing the field and showing a snackbar.
     */
    private void birthdayDialog() {
        clearError(birthdayEditText);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -20);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (birthdayEditText.getEditText().getText() != null && birthdayEditText.getEditText().getText().toString().length() > 0) {
            // Splits the field on hyphens and relies on it holding text in the form this dialog
            // writes; DatePicker months are 0-based, so 1990-07-15 gives year 1990, month 6, day
            // 15.
            String[] split = birthdayEditText.getEditText().getText().toString().split("-");

            year = Integer.parseInt(split[0]);
            month = Integer.parseInt(split[1]) - 1;
            day = Integer.parseInt(split[2]);
        }

        final Dialog birthdayPickerDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        birthdayPickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        birthdayPickerDialog.setContentView(R.layout.dialog_birthday);

        final DatePicker datePicker = birthdayPickerDialog.findViewById(R.id.datePicker);
        datePicker.init(year, month, day, null);


        MaterialButton okButton = birthdayPickerDialog.findViewById(R.id.ok_button);
        Utils.setHaptic(okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year = datePicker.getYear();
                // Converts back to a 1-based month and zero-pads, so year 1990, picker month 6 and
                // day 5 become 1990-07-05.
                int month = (datePicker.getMonth() + 1);
                int day = datePicker.getDayOfMonth();

                if (Utils.getAge(String.format("%04d-%02d-%02d", year, month, day)) != -1) {
                    birthdayEditText.getEditText().setText(String.format("%04d-%02d-%02d", year, month, day));
                } else {
                    Utils.snackbar(EditProfileActivity.this, getString(R.string.from_the_future));
                    birthdayEditText.getEditText().setText("");
                }

                birthdayPickerDialog.dismiss();
            }
        });

        birthdayPickerDialog.show();
    }

    /**
     * Marks every problem on screen without stopping at the first: records the chosen gender,
     * tints and shakes the gender group when nothing is chosen, sets a mandatory-field error on
     * each empty text field, flags an invalid email, and on sign-up tints an unticked terms box.
     * It returns nothing; whether to save is decided by validate.
     */
    private void checkForErrors() {
        if (genderButtonGroup.getCheckedButtonId() != -1) {
            switch (genderButtonGroup.getCheckedButtonId()) {
                case R.id.male_button:
                    gender = "male";
                    break;

                case R.id.female_button:
                    gender = "female";
                    break;

                case R.id.other_button:
                    gender = "other";
                    break;
            }
        } else {
            // All three children are tinted, matching the reset done in the gender listener in
            // setupFields.
            genderButtonGroup.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.colorError_50));
            genderButtonGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.colorError_50));
            genderButtonGroup.getChildAt(2).setBackgroundColor(getResources().getColor(R.color.colorError_50));

            Animation shake;
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            genderButtonGroup.startAnimation(shake);
        }

        checkTextInputIsNull(firstNameEditText);
        checkTextInputIsNull(lastNameEditText);
        checkTextInputIsNull(displayNameEditText);
        validateEmail(emailEditText.getEditText().getText().toString());
        checkTextInputIsNull(heightEditText);
        checkTextInputIsNull(weightEditText);
        checkTextInputIsNull(birthdayEditText);
        checkTextInputIsNull(distanceGoalEditText);
        checkTextInputIsNull(caloriesGoalEditText);
        checkTextInputIsNull(stepGoalEditText);

        // The terms box is only checked during sign-up, since the terms section is hidden in edit
        // mode.
        if (isRegisteringUser) {
            if (!agreeCheckBox.isChecked()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    agreeCheckBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                } else {
                    agreeCheckBox.setBackgroundColor(getResources().getColor(R.color.colorError));
                }
                isAgreeError = true;
            }
        }

    }

    /**
     * Sets the mandatory-field error only when the field is empty; a filled field keeps any error
     * it already had until its focus listener clears it.
     */
    private void checkTextInputIsNull(TextInputLayout textInputLayout) {
        if (textInputLayout.getEditText().getText() == null || textInputLayout.getEditText().length() == 0) {
            textInputLayout.setError(getString(R.string.mandatory_field));
            textInputLayout.setErrorEnabled(true);
        }
    }

    /**
     * Disabling error display after clearing the text also removes the space the layout reserves
     * for the error line.
     */
    private void clearError(TextInputLayout textInputLayout) {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    /**
     * Returns true only when a gender is checked, every text field is non-empty, the email matches
     * the pattern, and on sign-up the terms box is ticked. It stops at the first failure and
     * changes nothing on screen except through validateEmail.
     */
    private boolean validate() {
        if (genderButtonGroup.getCheckedButtonId() == -1) {
            return false;
        }
        if (!checkForInput(firstNameEditText)) {
            return false;
        }
        if (!checkForInput(lastNameEditText)) {
            return false;
        }
        if (!checkForInput(displayNameEditText)) {
            return false;
        }
        if (!validateEmail(emailEditText.getEditText().getText().toString())) {
            return false;
        }
        if (!checkForInput(heightEditText)) {
            return false;
        }
        if (!checkForInput(weightEditText)) {
            return false;
        }
        if (!checkForInput(birthdayEditText)) {
            return false;
        }
        if (!checkForInput(distanceGoalEditText)) {
            return false;
        }
        if (!checkForInput(caloriesGoalEditText)) {
            return false;
        }
        if (!checkForInput(stepGoalEditText)) {
            return false;
        }
        // In edit mode the terms box is not required, so the result is true once every field above
        // has passed.
        return !isRegisteringUser || agreeCheckBox.isChecked();
    }

    private boolean checkForInput(TextInputLayout textInputLayout) {
        return textInputLayout.getEditText().getText() != null && textInputLayout.getEditText().length() != 0;
    }

    public boolean validateEmail(String target) {
        final String emailAddressPattern =
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

        Pattern emailAddress = Pattern.compile(emailAddressPattern, Pattern.CASE_INSENSITIVE);
        if (emailAddress.matcher(target).find()) {
            return true;
        } else {
            emailEditText.setError(getString(R.string.mandatory_field));
            emailEditText.setErrorEnabled(true);
            return false;
        }
    }

    /**
     * Runs only when validate passes. It reads the user's document first and builds a field map
     * from the form inside the read's callback. Sign-up writes the full map with set and then
     * opens MainActivity; editing updates only an existing document and finishes with RESULT_OK,
     * so a missing document writes nothing and the screen stays. A failed read or write logs the
     * error and shows a connection snackbar.
     */
    private void saveProfile() {
        if (validate()) {
            Log.d(TAG, "saveProfile: ");
            try {
                final DocumentReference documentReference = FirebaseFirestore
                        .getInstance()
                        .document("collectionUsers/" + FirebaseAuth.getInstance().getCurrentUser().getEmail());

                documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> documentSnapshotTask) {
                        if (documentSnapshotTask.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = documentSnapshotTask.getResult();

                            final Map<String, Object> userMap = new HashMap<>();

                            userMap.put("photoUrl", profilePhotoUrl);
                            // This displayName is replaced by the field value put a few lines
                            // down, since the map keeps one value per key.
                            userMap.put("displayName", firebaseAuth.getCurrentUser().getDisplayName());
                            userMap.put("email", emailEditText.getEditText().getText().toString());
                            userMap.put("firstName", firstNameEditText.getEditText().getText().toString());
                            userMap.put("lastName", lastNameEditText.getEditText().getText().toString());
                            userMap.put("displayName", displayNameEditText.getEditText().getText().toString());
                            userMap.put("gender", gender);
                            userMap.put("birthday", birthdayEditText.getEditText().getText().toString());
                            // Age is derived from the birthday text at save time through
                            // Utils.getAge, so it is recomputed on every save.
                            userMap.put("age", Utils.getAge(birthdayEditText.getEditText().getText().toString()));
                            userMap.put("weight", weightEditText.getEditText().getText().toString());
                            // weightDifference is written as 0 on every save, in both sign-up and
                            // edit mode.
                            userMap.put("weightDifference", 0);
                            userMap.put("height", heightEditText.getEditText().getText().toString());
                            try {
                                // Commas become dots before parsing, so 3,5 becomes 3.5, which
                                // then goes through Utils.getDistanceDouble with distancePref. A
                                // parse failure leaves the key out of the map, so an update keeps
                                // the stored goal.
                                userMap.put("distanceGoal", Utils.getDistanceDouble(Double.valueOf(distanceGoalEditText.getEditText().getText().toString().replace(",", ".").trim()), sharedPrefs.getBoolean("distancePref", true)));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Calorie and step goals must parse as whole numbers; text such as
                                // 300.5 fails and the key is left out of the map.
                                userMap.put("caloriesBurnedGoal", Long.parseLong(caloriesGoalEditText.getEditText().getText().toString()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                userMap.put("stepGoal", Long.parseLong(stepGoalEditText.getEditText().getText().toString()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Country comes from the value setupFields placed on the user.
                            // weightChanged is set when the stored weight text differs from the
                            // field text.
                            if (viewModel.user != null) {
                                userMap.put("country", viewModel.user.getCountry());
                                if (!viewModel.user.getWeight().equals(weightEditText.getEditText().getText().toString())) {
                                    prefEditor.putBoolean("weightChanged", true).commit();
                                }
                            }

                            // Registration-only fields: userId is the email, the first weight is
                            // kept as weightOriginal, and every running total starts at 0.
                            if (isRegisteringUser) {
                                long currentTime = System.currentTimeMillis();

                                userMap.put("userId", firebaseAuth.getCurrentUser().getEmail());
                                userMap.put("weightOriginal", weightEditText.getEditText().getText().toString());

                                userMap.put("registrationDate", currentTime);
                                userMap.put("activeTimeTotal", 0);
                                userMap.put("stepTotal", 0);
                                userMap.put("weeklyStepTotal", 0);
                                userMap.put("weeklyStepAverage", 0);
                                userMap.put("caloriesBurnedTotal", 0);
                                userMap.put("distanceTotal", 0);
                                userMap.put("pace", createDefaultPace());
                                userMap.put("agreedTerms", true);

                                // Clears any weightChanged flag set above, since a new user has no
                                // earlier weight, and keeps the registration time locally with the
                                // same value written to the document.
                                prefEditor.putBoolean("weightChanged", false).commit();
                                prefEditor.putLong("registrationDate", currentTime).commit();

                                // set replaces the whole document with this map, so only the keys
                                // put above exist after sign-up.
                                documentReference.set(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.d(TAG, "onComplete: User Registration Successful");
                                            // Sign-up goes on to the main screen and removes this
                                            // activity from the back stack.
                                            startActivity(new Intent(EditProfileActivity.this, MainActivity.class));
                                            finish();
                                        } else {
                                            Log.d(TAG, "onComplete: User Registration Failed: " + task.getException());
                                            Utils.snackbar(EditProfileActivity.this, getString(R.string.problem_connecting_google));
                                        }
                                    }
                                });
                            } else {
                                // update needs an existing document, so the result of the earlier
                                // read decides whether anything is written.
                                if (dataSnapshot.exists()) {

                                    documentReference.update(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "onComplete: User Registration Successful");
                                                Intent intent = new Intent();
                                                // Edit mode finishes with RESULT_OK for the activity
                                                // that started it, carrying an empty intent.
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            } else {
                                                Log.d(TAG, "onComplete: User Registration Failed: " + task.getException());
                                                Utils.snackbar(EditProfileActivity.this, getString(R.string.problem_connecting_google));
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            try {
                                Log.d(TAG, "onComplete: There was a problem: " + documentSnapshotTask.getException());
                                Utils.snackbar(EditProfileActivity.this, getString(R.string.problem_connecting_google));
                            } catch (RuntimeExecutionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (RuntimeExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a loaded User into the form. Height and weight go through Utils.configHeight and
     * Utils.configWeight with the heightPref and weightPref flags, so they appear in the user's
     * chosen unit; goals are shown with String.valueOf. Any exception is printed, and fields after
     * the failing step stay unfilled.
     */
    private void loadUserData(User user) {
        if (user != null) {
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.ic_profile_photo)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                Glide.with(this)
                        .load(user.getPhotoUrl())
                        .apply(requestOptions)
                        .into(profileImageButton);

                profilePhotoUrl = user.getPhotoUrl();

                // A gender other than male, female or other leaves no button checked, so the next
                // save flags the gender group.
                switch (user.getGender()) {
                    case "male":
                        genderButtonGroup.check(R.id.male_button);
                        break;

                    case "female":
                        genderButtonGroup.check(R.id.female_button);
                        break;

                    case "other":
                        genderButtonGroup.check(R.id.other_button);
                        break;

                }

                firstNameEditText.getEditText().setText(user.getFirstName());
                lastNameEditText.getEditText().setText(user.getLastName());
                displayNameEditText.getEditText().setText(user.getDisplayName());
                emailEditText.getEditText().setText(user.getEmail());
                heightEditText.getEditText().setText(Utils.configHeight(getApplicationContext(), user.getHeight(), sharedPrefs.getBoolean("heightPref", true)));
                weightEditText.getEditText().setText(Utils.configWeight(getApplicationContext(), user.getWeight(), sharedPrefs.getBoolean("weightPref", true)));
                birthdayEditText.getEditText().setText(user.getBirthday());
                distanceGoalEditText.getEditText().setText(String.valueOf(user.getDistanceGoal()));
                caloriesGoalEditText.getEditText().setText(String.valueOf(user.getCaloriesBurnedGoal()));
                stepGoalEditText.getEditText().setText(String.valueOf(user.getStepGoal()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Eighteen preset values for the Pace object, which saveProfile stores only when a new user
     * signs up.
     */
    private Pace createDefaultPace() {
        return new Pace(2.5f, 3.0f, 3.5f, 4.0f, 2.5f, 2.5f, 3.5f, 5.0f, 6.5f, 7.5f, 3.5f, 3.5f, 3.5f, 6.0f, 7.5f, 9.0f, 3.5f, 3.5f);
    }



    /**
     * Three outcomes: already granted opens the image picker at once; when the platform says a
     * rationale should be shown, a dialog explains before any request; otherwise the system
     * request is made directly. The system's answer comes back through onRequestPermissionsResult.
     */
    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission already granted");
            onWritePermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "Permission not granted, show rationale dialog");
            showPermissionRationaleDialog();
        } else {
            Log.d(TAG, "Permission not granted, don't show rationale dialog");
            requestWritePermission();
        }
    }

    /**
     * Not cancelable, so the user must choose: exit leads to the denied dialog, grant dismisses
     * this dialog and starts the system request.
     */
    private void showPermissionRationaleDialog() {
        Log.d(TAG, "showPermissionRationaleDialog");

        final Dialog permissionsDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        permissionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionsDialog.setCancelable(false);
        permissionsDialog.setContentView(R.layout.dialog_permissions);

        Button exitButton = permissionsDialog.findViewById(R.id.exit_button);
        Utils.setHaptic(exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionsDialog.dismiss();
                onWritePermissionDenied();

            }
        });
        Button grantButton = permissionsDialog.findViewById(R.id.grant_button);
        Utils.setHaptic(grantButton);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionsDialog.dismiss();
                requestWritePermission();

            }
        });

        permissionsDialog.show();
    }

    /**
     * Uses Constants.PERM_REQUEST_WRITE as the request code; any exception from the request is
     * printed and nothing else happens.
     */
    private void requestWritePermission() {
        Log.d(TAG, "Requesting permission");
        try {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.PERM_REQUEST_WRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts SelectImageActivity for a result with Constants.RESULT_PROFILE_IMAGE, which
     * onActivityResult handles.
     */
    public void onWritePermissionGranted() {
        Log.d(TAG, "Permission granted.");

        Intent settingsIntent = new Intent(EditProfileActivity.this, SelectImageActivity.class);
        startActivityForResult(settingsIntent, Constants.RESULT_PROFILE_IMAGE);
    }

    /**
     * Shows a second non-cancelable dialog whose change button opens this app's settings page,
     * where the permission can be enabled by hand; exit simply closes it.
     */
    public void onWritePermissionDenied() {
        Log.d(TAG, "Permission denied.");

        final Dialog permissionsDialog = new Dialog(this, R.style.AlertDialogFullScreen);
        permissionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionsDialog.setCancelable(false);
        permissionsDialog.setContentView(R.layout.dialog_permissions2);

        Button exitButton = permissionsDialog.findViewById(R.id.exit_button);
        Utils.setHaptic(exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionsDialog.dismiss();
            }
        });
        Button changeButton = permissionsDialog.findViewById(R.id.change_button);
        Utils.setHaptic(changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionsDialog.dismiss();
                gotoSettings();

            }
        });

        permissionsDialog.show();
    }

    /**
     * Opens the picker whenever the first entry of grantResults is granted, for any request code.
     * A cancelled request delivers empty arrays, so indexing throws inside the try, is caught, and
     * nothing opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, String.format(Locale.ENGLISH,
                "Request permission result for request %d.\nPermissions: %s.\nResults: %s",
                requestCode,
                Arrays.toString(permissions),
                Arrays.toString(grantResults)
        ));
        try {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onWritePermissionGranted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 9 and later open the application details screen for this package; older versions use an
     * explicit settings component, whose package extra key is pkg on API 8 and a longer name
     * before that.
     */
    public void gotoSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));

        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra((Build.VERSION.SDK_INT == 8 ? "pkg" : "com.android.settings.ApplicationPkgName"), getPackageName());

        }
        startActivityForResult(intent, Constants.REQUEST_SETTINGS);
    }

    /**
     * Only a successful result from the image picker is handled: its profilePhoto string extra
     * becomes profilePhotoUrl and is loaded into the photo view, with the default profile image on
     * error. The new URL reaches Firestore only when the profile is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RESULT_PROFILE_IMAGE && resultCode == Activity.RESULT_OK) {
            profilePhotoUrl = data.getStringExtra("profilePhoto");

            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.ic_profile_photo)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(this)
                    .load(profilePhotoUrl)
                    .apply(requestOptions)
                    .into(profileImageButton);
        }
    }
}
