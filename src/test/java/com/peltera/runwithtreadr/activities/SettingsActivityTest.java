/*
 * Exercises SettingsActivity against a running MainActivity whose registered user owns the
 * voice_kim voice. Each test opens settings through MainActivity's menu and builds the activity
 * from the recorded intent. It then acts on one section and either reads the TreadR_Prefs
 * preferences and the stored user directly, or closes settings and hands the result back to
 * MainActivity to check the home and profile pages. The helpers read on-screen text depth-first,
 * skipping views not shown, find list rows by their text, and send raw touch events to views that
 * react to touches rather than clicks. Both activities share the preferences, so a test can set a
 * value and reopen settings to see it.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen opened from MainActivity's menu, each of its sections, and
 * what the home and profile pages show after it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SettingsActivityTest {

    private static final String EMAIL = "ann@example.com";

    /**
     * setUp fills main and prefs; settingsIntent is the last intent openSettings recorded, kept so
     * closeSettings can hand the result back for it.
     */
    private MainActivity main;
    private Intent settingsIntent;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        User user = TestSupport.registeredUser(EMAIL);
        // the voice chosen as a premium bonus is the user's
        user.setPremiumVoiceSelection("voice_kim");
        // A stored voice document for voice_kim, so the additional-voices list has a Kim row to
        // pick.
        TestSupport.put("collectionVoices/voice_kim", new Voice("Kim", "voice_kim", "gs://treadr/voices/voice_kim.zip", "gs://treadr/voices/voice_kim_samples.zip", true, false, null));
        main = TestSupport.startMain(user);
        prefs = main.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void removingACardLeavesItOffTheHomePageAfterTheReload() {
        assertTrue(texts(main).contains("Default Workouts"));
        SettingsActivity settings = openSettings();
        // Unticking the card's checkbox takes it off the home page, but the home page only changes
        // once the result reaches MainActivity.
        rowWithTitle(settings, R.id.mainPageType_recyclerView, "Default Workouts").findViewById(R.id.checkBox).performClick();
        closeSettings(settings);

        List<String> home = texts(main);
        assertFalse(home.contains("Default Workouts"));
        assertTrue(home.contains("Weekly Stats"));
        assertTrue(home.contains("Workout Tips"));
    }

    @Test
    public void addDialogOffersTheCardsNotShownAndAppendsTheTickedOnes() {
        SettingsActivity settings = openSettings();
        // The add dialog offers only cards not already on the home page, so Weekly Stats is absent
        // and Monthly Stats is present.
        settings.findViewById(R.id.mainPageAdd_button).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> offered = texts(dialog.findViewById(R.id.cards_recyclerView));
        assertFalse(offered.contains("Weekly Stats"));
        assertTrue(offered.contains("Monthly Stats"));
        rowWithTitle(dialog.findViewById(R.id.cards_recyclerView), "Monthly Stats").findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.add_button).performClick();

        // The ticked card is appended after the existing entries in the comma-terminated list, so
        // on the reloaded home page it comes after the card that was last before.
        assertEquals("8,7,6,14,17,15,27,", prefs.getString("mainCardTypes", null));
        closeSettings(settings);
        List<String> home = texts(main);
        assertTrue(home.toString(), home.indexOf("Monthly Stats") > home.indexOf("Post-Workout Stretches"));
    }

    @Test
    public void longPressDragReordersTheHomeCards() {
        SettingsActivity settings = openSettings();
        // a long press picks up the first row (Weekly Stats), which is dragged two rows down
        RecyclerView list = settings.findViewById(R.id.mainPageType_recyclerView);
        // The gesture goes down at the centre of row 0 and is held a second so it counts as a long
        // press. It then makes ten moves of a quarter row each, two and a half rows in all, and
        // lifts at the end point.
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.idleFor(1000);
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f, 0));
            TestSupport.idleFor(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 10 * row.getHeight() / 4f, 0));
        TestSupport.idleFor(1000);

        // The first entry of the stored order has moved two places down, and the two entries after
        // it have each moved up one.
        assertEquals("7,6,8,14,17,15,", prefs.getString("mainCardTypes", null));
        closeSettings(settings);
        List<String> home = texts(main);
        assertTrue(home.indexOf("Top Shared Workouts") < home.indexOf("Weekly Stats"));
    }

    @Test
    public void addingAProfileCardShowsItOnTheProfilePageAfterTheReload() {
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        assertFalse(texts(main).contains("Monthly Stats"));
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.profileAdd_button).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rowWithTitle(dialog.findViewById(R.id.cards_recyclerView), "Monthly Stats").findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.add_button).performClick();
        closeSettings(settings);

        // The same append rule applies to the profile list, which keeps its own preference key.
        assertEquals("8,4,5,9,10,16,27,", prefs.getString("profileCardTypes", null));
        assertTrue(texts(main).contains("Monthly Stats"));
    }

    @Test
    public void switchingToKilometresShowsKmOnTheStatsCards() {
        SettingsActivity settings = openSettings();
        // Choosing kilometres relabels the speed unit at once; after the reload the stats cards,
        // with no distance recorded, read 0 km.
        settings.findViewById(R.id.km_button).performClick();
        assertEquals("kph", ((TextView) settings.findViewById(R.id.unit1_textView)).getText().toString());
        closeSettings(settings);
        // the home page left open, then the profile
        assertTrue(texts(main).contains("0 km"));

        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        assertEquals("0 km", ((TextView) main.findViewById(R.id.distanceValue_textView)).getText().toString());
    }

    @Test
    public void paceEnteredInKilometresIsSavedInMiles() {
        SettingsActivity settings = openSettings();
        // In km mode the stride fields show kph. The 16 entered for the to-the-max pace is stored
        // in mph, about 16 / 1.609 = 9.94, and MainActivity's user holds the same value after the
        // reload.
        settings.findViewById(R.id.km_button).performClick();
        settings.findViewById(R.id.run_button).performClick();
        assertEquals("14.5", field(settings, R.id.toTheMax_InputLayout).getText().toString());
        field(settings, R.id.toTheMax_InputLayout).setText("16");
        settings.findViewById(R.id.saveStride_button).performClick();
        TestSupport.idle();

        assertEquals(9.94f, TestSupport.get("collectionUsers/" + EMAIL, User.class).getPace().getRun_toTheMax(), 0.001f);
        assertEquals(3, prefs.getInt("runStride", 0));
        assertTrue(texts(settings).contains("Pace saved."));
        closeSettings(settings);
        assertEquals(9.94f, main.getUser().getPace().getRun_toTheMax(), 0.001f);
    }

    @Test
    public void aPaceTypedFromADecimalCommaIsSaved() {
        SettingsActivity settings = openSettings();
        EditText warmUp = field(settings, R.id.warmUp_InputLayout);
        // Typing a comma first yields "0,5", so the field accepts a decimal comma, and the saved
        // pace reads it as 0.5.
        warmUp.setText(",");
        warmUp.append("5");
        assertEquals("0,5", warmUp.getText().toString());
        settings.findViewById(R.id.saveStride_button).performClick();
        TestSupport.idle();

        assertEquals(0.5f, TestSupport.get("collectionUsers/" + EMAIL, User.class).getPace().getJog_warmUp(), 0.001f);
    }

    @Test
    public void resetShowsTheDefaultPaceOfTheStrideAndSaveKeepsIt() {
        SettingsActivity settings = openSettings();
        field(settings, R.id.niceAndSteady_InputLayout).setText("5.5");
        // Reset puts the stride's default, 5.0 for nice and steady, back over the typed 5.5, and
        // saving stores that default.
        settings.findViewById(R.id.resetStride_button).performClick();
        assertEquals("5.0", field(settings, R.id.niceAndSteady_InputLayout).getText().toString());
        settings.findViewById(R.id.saveStride_button).performClick();
        TestSupport.idle();

        assertEquals(5f, TestSupport.get("collectionUsers/" + EMAIL, User.class).getPace().getJog_niceAndSteady(), 0.001f);
    }

    @Test
    public void trainerVoiceSettingsAreKept() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.trainerVoice_switch).performClick();
        settings.findViewById(R.id.voiceRemindersPace_switch).performClick();
        settings.findViewById(R.id.voiceRemindersIncline_switch).performClick();
        // The radio button and the seek bar act on touches, so they get raw events from tap and
        // drag instead of performClick.
        tap(settings.findViewById(R.id.defaultFemale_radio));
        View volume = settings.findViewById(R.id.volume_seekbar);
        // Drags the thumb from 65% to 25% of the bar's width.
        drag(volume, volume.getWidth() * 0.65f, volume.getWidth() / 4f);

        assertFalse(prefs.getBoolean("trainerVoiceAudio", true));
        assertFalse(prefs.getBoolean("voicePaceReminder", true));
        assertFalse(prefs.getBoolean("voiceInclineReminder", true));
        assertEquals(1, prefs.getInt("trainerVoiceSelection", 0));
        // The fallback 65 would fail the range check, so passing proves a value was written, and a
        // value inside (0, 50) shows the drag lowered it.
        int saved = prefs.getInt("trainerVoiceVolume", 65);
        assertTrue(String.valueOf(saved), saved > 0 && saved < 50);
    }

    @Test
    public void choosingAnAdditionalVoiceClearsTheDefaultVoices() {
        SettingsActivity settings = openSettings();
        CompoundButton male = settings.findViewById(R.id.defaultMale_radio);
        assertTrue(male.isChecked());
        CompoundButton kim = rowWithTitle(settings, R.id.additionalVoices_recyclerView, "Kim").findViewById(R.id.additionalVoice_radio);
        // Picking Kim stores selection 2 with its name and unchecks the default male radio.
        // Tapping male again stores 0 and unchecks Kim, so the two groups act as a single choice.
        tap(kim);
        TestSupport.idle();

        assertEquals(2, prefs.getInt("trainerVoiceSelection", 0));
        assertEquals("voice_kim", prefs.getString("trainerVoiceAdditionalSelection", ""));
        assertFalse(male.isChecked());

        tap(male);
        TestSupport.idle();
        assertEquals(0, prefs.getInt("trainerVoiceSelection", 2));
        assertFalse(((CompoundButton) rowWithTitle(settings, R.id.additionalVoices_recyclerView, "Kim")
                .findViewById(R.id.additionalVoice_radio)).isChecked());
    }

    @Test
    public void popUpsCanBeTurnedOff() {
        SettingsActivity settings = openSettings();
        // Each switch starts on, so one click stores false under its key; passing true as
        // getBoolean's default makes a missing key fail the check.
        settings.findViewById(R.id.stepsPopup_switch).performClick();
        settings.findViewById(R.id.trainerPopup_switch).performClick();

        assertFalse(prefs.getBoolean("popupStepCounterReminder", true));
        assertFalse(prefs.getBoolean("popupAskWhoRunWith", true));
    }

    @Test
    public void notificationChannelsCanBeTurnedOff() {
        SettingsActivity settings = openSettings();
        // As with the pop-ups, one click per switch turns it off, and true as the fallback makes
        // an unwritten key fail.
        settings.findViewById(R.id.news_switch).performClick();
        settings.findViewById(R.id.promotions_switch).performClick();
        settings.findViewById(R.id.newRuns_switch).performClick();
        settings.findViewById(R.id.reminders_switch).performClick();

        assertFalse(prefs.getBoolean("notificationsNews", true));
        assertFalse(prefs.getBoolean("notificationsPromotions", true));
        assertFalse(prefs.getBoolean("notificationsNewRuns", true));
        assertFalse(prefs.getBoolean("notificationsReminders", true));
    }

    @Test
    public void wearablesShowTheWatchAndSendItTheSignInRequest() throws Exception {
        // MainActivity looked for the watch app, from the data layer's own thread: none here
        waitFor(() -> prefs.contains("wearDeviceAppInstalled"));
        SettingsActivity settings = openSettings();
        assertEquals(Arrays.asList("Heart Rate", "Wear OS", "Not connected", "No connected Wear OS devices"),
                texts(settings.findViewById(R.id.wearablesAnimate_constraintLayout)));
        settings.onBackPressed();

        // as the check stores a watch it finds
        prefs.edit().putBoolean("wearDeviceAppInstalled", true).putString("wearDeviceBuild", "Watch 2").commit();
        settings = openSettings();
        assertEquals(Arrays.asList("Heart Rate", "Wear OS", "Connected", "Watch 2", "Sign In"),
                texts(settings.findViewById(R.id.wearablesAnimate_constraintLayout)));
        settings.findViewById(R.id.heartRate_switch).performClick();
        assertFalse(prefs.getBoolean("heartRate", true));
        // With no watch present the sign-in request fails, and the screen then shows the same
        // notice it shows after any request.
        settings.findViewById(R.id.wearOsLogin_button).performClick();
        // the request fails without a watch, and the screen says what it says after any request
        SettingsActivity shown = settings;
        waitFor(() -> texts(shown).contains("Please refer to your Wear OS device."));

        // the watch's answer, as WearListenerService stores it
        prefs.edit().putBoolean("resultGoogleFitPermission", true).commit();
        assertEquals("Sign Out", ((TextView) settings.findViewById(R.id.wearOsLogin_button)).getText().toString());
    }

    @Test
    public void sectionsCloseAndOpenAndStayAsLeft() {
        // Each pair is a section's toggle button and the layout that button shows or hides.
        int[][] sections = {
                {R.id.unitsAnimate_button, R.id.unitsAnimate_constraintLayout},
                {R.id.strideAnimate_button, R.id.strideAnimate_constraintLayout},
                {R.id.trainerVoiceAnimate_button, R.id.trainerVoiceAnimate_constraintLayout},
                {R.id.popUpsAnimate_button, R.id.popUpsAnimate_constraintLayout},
                {R.id.mainPageAnimate_button, R.id.mainPageAnimate_constraintLayout},
                {R.id.profileAnimate_button, R.id.profileAnimate_constraintLayout},
                {R.id.notificationsAnimate_button, R.id.notificationsAnimate_constraintLayout},
                {R.id.wearablesAnimate_button, R.id.wearablesAnimate_constraintLayout},
                {R.id.importAnimate_button, R.id.importAnimate_constraintLayout}};
        SettingsActivity settings = openSettings();
        int[] openHeights = new int[sections.length];
        for (int i = 0; i < sections.length; i++) {
            View section = settings.findViewById(sections[i][1]);
            openHeights[i] = section.getHeight();
            settings.findViewById(sections[i][0]).performClick();
            TestSupport.idleFor(1000);
            // Collapsed means under a tenth of the height the section had when open; this loop
            // records those open heights.
            assertTrue(section.getHeight() < openHeights[i] / 10);
        }
        settings.onBackPressed();

        // On reopening, every section starts hidden, so the collapsed state is kept between
        // openings, and toggling a section restores its exact open height.
        settings = openSettings();
        for (int i = 0; i < sections.length; i++) {
            View section = settings.findViewById(sections[i][1]);
            assertFalse(section.isShown());
            settings.findViewById(sections[i][0]).performClick();
            TestSupport.idleFor(1000);
            assertEquals(openHeights[i], section.getHeight());
        }
    }

    private SettingsActivity openSettings() {
        // clickMenuItem only records the intent, so the activity is built by hand from it.
        shadowOf(main).clickMenuItem(R.id.settings_item);
        settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        TestSupport.idle();
        return settings;
    }

    /** Back to MainActivity, which gets the screen's result. */
    private void closeSettings(SettingsActivity settings) {
        settings.onBackPressed();
        // onBackPressed sets the result, which Robolectric does not route, so it is passed to
        // MainActivity by hand and the looper is run so the reload completes.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        TestSupport.idle();
    }

    /** Waits, up to five seconds, for what the data layer's thread hands back to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 50 rounds of 100 ms, five seconds in all; idling after each sleep runs
        // whatever the other thread posted to the main looper before the condition is checked
        // again.
        for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
            Thread.sleep(100);
            TestSupport.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static EditText field(Activity activity, int layoutId) {
        // The EditText is reached through its TextInputLayout, whose id is what the tests pass.
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    /** A finger down and up on the view, for the views that act on touches. */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events land at (1, 1), inside the view's top-left corner, with the up 50 ms after
        // the down so it reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // The finger goes down at fromX along the view's middle, moves halfway and then to toX,
        // and lifts there, each step 50 ms apart.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static View rowWithTitle(Activity activity, int listId, String title) {
        return rowWithTitle(activity.findViewById(listId), title);
    }

    private static View rowWithTitle(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out are its children, so a row scrolled off is not
        // found; the class's tall h3000dp screen lets the lists lay out more rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown on screen, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not shown, including one inside a hidden parent, adds nothing, which is
        // how collapsed sections and hidden views drop out of the texts compared above.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
