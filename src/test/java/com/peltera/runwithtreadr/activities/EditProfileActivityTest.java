/*
 * Drives EditProfileActivity through its two modes, registration after a new address signs in and
 * editing an existing profile, by pressing its buttons and picker dialogs and then reading what
 * was written to Firestore. Registration is reached through TestSupport.signIn, which returns the
 * activity LoginChooserActivity goes on to; editing is opened with no intent or from
 * MainActivity's menu. Each dialog is taken with ShadowDialog.getLatestDialog right after the
 * click that opened it, so the order of clicks matters. reset runs first, so each test starts
 * signed out with an empty store.
 */
package com.peltera.runwithtreadr.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register a new profile, and edit one, its photo through SelectImageActivity; the
 * edit as MainActivity's menu opens it and reloads its result.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void registeringWritesTheProfileAndGoesToMain() {
        // a distance goal kept from before; the calorie and step goals have none
        RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).edit()
                .putFloat("distanceUnitPref", 5.0f).commit();
        // The account has no profile yet, so sign-in leads to the registration form.
        EditProfileActivity form = register("new@example.com");
        fillForm(form);
        ((CheckBox) form.findViewById(R.id.agree_checkBox)).setChecked(true);
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();

        DocumentSnapshot saved = TestSupport.get("collectionUsers/new@example.com");
        assertTrue(saved.exists());
        User user = saved.toObject(User.class);
        assertEquals("new@example.com", user.getUserId());
        assertEquals("Ada", user.getFirstName());
        // The display name is the part of the address before the @, as the registration field
        // starts with it.
        assertEquals("new", user.getDisplayName());
        assertEquals("male", user.getGender());
        // A new profile's original weight is the weight it registers with.
        assertEquals(user.getWeight(), user.getWeightOriginal());
        // The stored distanceUnitPref of 5.0 becomes the distance goal, while the two goals
        // without a stored value take 300 calories and 3000 steps.
        assertEquals(5.0, user.getDistanceGoal(), 0);
        assertEquals(300, user.getCaloriesBurnedGoal());
        assertEquals(3000, user.getStepGoal());
        assertEquals(true, saved.get("agreedTerms"));
        assertNotNull(user.getPace());
        // Registration ends by starting MainActivity and finishing, not by returning a result.
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldOrUnagreedTermsIsRefused() {
        EditProfileActivity form = register("new@example.com");
        fillForm(form);
        ((CheckBox) form.findViewById(R.id.agree_checkBox)).setChecked(true);
        TextInputLayout lastName = form.findViewById(R.id.lastName_InputLayout);
        // Only the last name is emptied, so its error alone shows that one empty required field
        // blocks the save.
        lastName.getEditText().setText("");
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();
        // The save is refused before any write: the layout shows mandatory_field and no document
        // exists.
        assertEquals(form.getString(R.string.mandatory_field), lastName.getError());
        assertFalse(TestSupport.get("collectionUsers/new@example.com").exists());

        // With every field filled again, the unchecked terms alone now keep the profile from being
        // written and the form from closing.
        lastName.getEditText().setText("Lovelace");
        ((CheckBox) form.findViewById(R.id.agree_checkBox)).setChecked(false);
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.get("collectionUsers/new@example.com").exists());
        assertFalse(form.isFinishing());
    }

    @Test
    public void thePickersConvertUnitsAndRefuseABirthdayInTheFuture() {
        EditProfileActivity form = register("new@example.com");
        field(form, R.id.height_InputLayout).performClick();
        Dialog height = ShadowDialog.getLatestDialog();
        NumberPicker first = height.findViewById(R.id.numberPicker1);
        // Switching to centimetres puts 165 in the first wheel.
        height.findViewById(R.id.cm_button).performClick();
        assertEquals(165, first.getValue());
        first.setValue(180);
        // 180 cm is 70.9 inches, that is 5 feet 10.9 inches, which the field shows as 5'11".
        height.findViewById(R.id.feet_button).performClick();
        height.findViewById(R.id.ok_button).performClick();
        assertEquals("5'11\"", field(form, R.id.height_InputLayout).getText().toString());

        field(form, R.id.wight_InputLayout).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        // Choosing kilograms writes the picker's value as 68.0 kg and turns weightPref, true when
        // unset, to false.
        weight.findViewById(R.id.kg_button).performClick();
        weight.findViewById(R.id.ok_button).performClick();
        assertEquals("68.0 kg", field(form, R.id.wight_InputLayout).getText().toString());
        assertFalse(form.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).getBoolean("weightPref", true));

        field(form, R.id.birthday_InputLayout).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(2100, 0, 1);
        // A date in 2100 lies in the future, so OK leaves the birthday field empty.
        birthday.findViewById(R.id.ok_button).performClick();
        assertEquals("", field(form, R.id.birthday_InputLayout).getText().toString());
    }

    /**
     * The expected texts use a dot even under the German locale, where the comma is the decimal
     * separator.
     */
    @Test
    @Config(qualifiers = "de")
    public void aWeightIsConvertedWhereTheDecimalSeparatorIsAComma() {
        // With weightPref false the form shows the stored weight in kilograms.
        RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("weightPref", false).commit();
        EditProfileActivity form = openProfile();
        // the stored 150.0 lb shown in kg
        assertEquals("68.0 kg", field(form, R.id.wight_InputLayout).getText().toString());
        field(form, R.id.wight_InputLayout).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        weight.findViewById(R.id.lb_button).performClick();
        weight.findViewById(R.id.ok_button).performClick();
        // 150.0 lb is 68.04 kg, shown as 68.0; converting 68.0 kg back gives 149.91 lb, so the
        // round trip ends at 149.9 rather than 150.0.
        assertEquals("149.9 lb", field(form, R.id.wight_InputLayout).getText().toString());
    }

    @Test
    public void editingUpdatesTheChangedFieldsAndReturnsOk() {
        EditProfileActivity form = openProfile();
        assertEquals("Ann", field(form, R.id.firstName_InputLayout).getText().toString());
        // In edit mode the terms block is hidden, so no agreement is needed to save.
        assertEquals(View.GONE, form.findViewById(R.id.terms_constraintLayout).getVisibility());
        field(form, R.id.firstName_InputLayout).setText("Augusta");
        field(form, R.id.wight_InputLayout).performClick();
        Dialog weightPicker = ShadowDialog.getLatestDialog();
        ((NumberPicker) weightPicker.findViewById(R.id.numberPicker1)).setValue(140);
        // With weightPref unset the picker works in pounds, so the wheel's 140 is saved as "140.0
        // lb".
        weightPicker.findViewById(R.id.ok_button).performClick();
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();

        User user = TestSupport.get("collectionUsers/runner@example.com", User.class);
        assertEquals("Augusta", user.getFirstName());
        assertEquals("140.0 lb", user.getWeight());
        // A changed weight is flagged in the preferences as weightChanged.
        assertTrue(form.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).getBoolean("weightChanged", false));
        // Gender and the run count of 12 are not edited here, yet both survive the update.
        assertEquals("female", user.getGender());
        assertEquals(12, user.getRunQty());
        // Edit mode hands RESULT_OK back to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void aPickedPhotoIsStoredAndSavedWithTheProfile() throws Exception {
        EditProfileActivity form = openProfile();

        // the picker waits for the storage permission
        form.findViewById(R.id.photo_imageView).performClick();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(write, shadowOf(form).getLastRequestedPermission().requestedPermissions);
        // The grant is recorded on the application and the permission callback is then called
        // directly with request code 1, after which the form starts SelectImageActivity for a
        // result.
        shadowOf(form.getApplication()).grantPermissions(write);
        form.onRequestPermissionsResult(1, write, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult select = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(10007, select.requestCode);

        Activity selectImage = Robolectric.buildActivity(SelectImageActivity.class, select.intent).setup().get();
        // SelectImageActivity in turn asks the system picker for content with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult picker = shadowOf(selectImage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = {1, 2, 3, 4};
        // These four bytes are what the content resolver returns for the picked URI, so they
        // become the stored photo.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // The picker's answer is delivered by hand; SelectImageActivity finishes once it has
        // handled the URI.
        shadowOf(selectImage).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle();
        assertTrue(selectImage.isFinishing());

        // The form receives SelectImageActivity's code and data as its result before the save is
        // pressed.
        shadowOf(form).receiveResult(select.intent, shadowOf(selectImage).getResultCode(), shadowOf(selectImage).getResultIntent());
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();

        // The saved photoUrl is a URI whose path names a local file, so its bytes can be read back
        // and compared with the picked ones.
        String photoPath = Uri.parse(TestSupport.get("collectionUsers/runner@example.com", User.class).getPhotoUrl()).getPath();
        // The photo is named after the user id under profiles/photos.
        assertTrue(photoPath, photoPath.endsWith("/profiles/photos/profilePhoto_runner@example.com"));
        assertArrayEquals(photo, Files.readAllBytes(new File(photoPath).toPath()));
    }

    @Test
    public void aPhotoWithoutStoragePermissionExplainsAndOffersTheAppSettings() {
        EditProfileActivity form = openProfile();
        // With a rationale due, pressing the photo opens an explanation dialog.
        shadowOf(form.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        form.findViewById(R.id.photo_imageView).performClick();
        // Its exit button opens a second dialog, whose change button sends the user to the app's
        // settings page.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_button).performClick();

        Intent settings = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent's data has the form package:<name>, so its scheme-specific part is
        // the package name.
        assertEquals(form.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void theMenuOpensTheEditAndTheSavedProfileIsReloadedIntoTheProfilePage() {
        // startMain stores the user and signs it in, so MainActivity has the profile loaded.
        MainActivity main = TestSupport.startMain(profileUser());
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        // The profile page title joins the first and last name.
        assertEquals("Ann Runner", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.editProfile_item);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // From the menu the form opens with isRegisteringUser false or absent, which puts it in
        // edit mode.
        assertFalse(edit.intent.getBooleanExtra("isRegisteringUser", false));
        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        TestSupport.idle();
        field(form, R.id.firstName_InputLayout).setText("Augusta");
        form.findViewById(R.id.saveProfile_button).performClick();
        TestSupport.idle();

        // Passing the form's result back to MainActivity makes it reload the profile, so the title
        // shows the new first name.
        shadowOf(main).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestSupport.idle();
        assertEquals("Augusta Runner", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
    }

    /** Signs a new account in and opens the registration screen LoginChooserActivity goes on to. */
    private EditProfileActivity register(String email) {
        Intent registration = TestSupport.signIn(email);
        // The intent returned by signIn is used as it is, so the form gets whatever extras
        // LoginChooserActivity put in it.
        return Robolectric.buildActivity(EditProfileActivity.class, registration).setup().get();
    }

    /**
     * Signs in an account that has a profile and opens EditProfileActivity in edit mode, as
     * MainActivity's menu does.
     */
    private EditProfileActivity openProfile() {
        User user = profileUser();
        // The run count is not on the form; it is set only to check that an edit keeps it.
        user.setRunQty(12);
        // The profile is stored before signing in, so the sign-in finds it and goes past
        // registration.
        TestSupport.put("collectionUsers/runner@example.com", user);
        TestSupport.signIn("runner@example.com");
        // Built with no intent, the form runs in edit mode for the signed-in user; idling lets the
        // profile load into its fields.
        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestSupport.idle();
        return form;
    }

    /** A registered user with every field the form requires, its weight as the picker writes it. */
    private static User profileUser() {
        User user = TestSupport.registeredUser("runner@example.com");
        // Birthday and weight are filled because the form requires them, and the display name
        // replaces the "runner" that registeredUser derives from the address.
        user.setDisplayName("ann");
        user.setBirthday("1990-12-10");
        user.setWeight("150.0 lb");
        return user;
    }

    private EditText field(Activity form, int id) {
        // Returns the EditText inside the layout, where text is typed and read.
        return ((TextInputLayout) form.findViewById(id)).getEditText();
    }

    /** Fills the form as a user would: the names typed, height, weight and birthday from their pickers. */
    private void fillForm(EditProfileActivity form) {
        // The male button sets the gender that registration later saves as "male".
        form.findViewById(R.id.male_button).performClick();
        field(form, R.id.firstName_InputLayout).setText("Ada");
        field(form, R.id.lastName_InputLayout).setText("Lovelace");
        // Pressing OK on each picker without touching it accepts its starting value, so all three
        // fields end up filled.
        for (int picked : new int[]{R.id.height_InputLayout, R.id.wight_InputLayout, R.id.birthday_InputLayout}) {
            field(form, picked).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        }
    }
}
