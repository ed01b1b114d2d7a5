/*
 * Walks IntroActivity through its slides by clicking whichever button reads "Next" or "Done", then
 * advancing the main looper. It checks the voice and stride values stored in TreadR_Prefs, the
 * start of LoginChooserActivity, and the narration intents sent to WorkoutService. `next` finds
 * the button with `findNext`, clicks it, and then runs 1.1 s of looper time so the delayed
 * narration gets sent. The second test clicks twice without idling in between, to show that
 * narration already queued for a skipped slide is never sent.
 */
package com.peltera.runwithtreadr.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.services.WorkoutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro's eight slides, the voice and stride choices, and the way on to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void slidesSaveTheChoicesAndDoneLeadsToSignInOnce() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any lookup.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        // Runs the tasks posted during setup before the first click.
        idle();

        // slides 1 and 2, then the voice slide, which holds until a voice is chosen
        next(intro);
        // Three clicks in all are needed before the voice radio group is on screen.
        next(intro);
        next(intro);
        assertNotNull(intro.findViewById(R.id.voices_radioGroup));
        // Choosing this radio is what later appears as trainerVoiceSelection 1.
        intro.findViewById(R.id.defaultFemale_radio).performClick();
        // Five more clicks, for slides 3 to 7, reach the stride slide, which makes eight clicks in
        // all.
        for (int slide = 3; slide < 8; slide++) {
            next(intro);
        }
        // the stride slide refuses to go on with nothing chosen
        View walk = intro.findViewById(R.id.walk_constraintLayout);
        assertTrue(walk.isShown());
        // With no stride chosen, the click leaves the walk layout showing and starts no activity.
        next(intro);
        assertTrue(walk.isShown());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Choosing walk is what gets stored as runStride 1, and it lets the same button move on.
        walk.performClick();
        next(intro);
        // The preferences file name must match the one the activity writes to, or the lookups
        // return their defaults.
        SharedPreferences prefs = intro.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("trainerVoiceSelection", -1));
        assertEquals(1, prefs.getInt("runStride", 0));
        Intent login = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginChooserActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // the narration went to the workout service, one clip list per slide
        List<String> narrated = new ArrayList<>();
        Intent service;
        // Drains every started service in turn, keeping only the trainer-playback intents. Other
        // actions are skipped, not failed.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("actionPlayTrainer".equals(service.getAction())) {
                assertEquals(WorkoutService.class.getName(), service.getComponent().getClassName());
                // The clip list is compared as its toString form, for example "[id]" for a single
                // clip.
                narrated.add(service.getIntegerArrayListExtra("extraVoiceFileList").toString());
            }
        }
        // The check is at least eight, one per slide. Extra narration intents do not fail it.
        assertTrue(narrated.size() >= 8);

        // a second start skips the intro
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent skipped = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginChooserActivity.class.getName(), skipped.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void pagingOnQuicklyNarratesOnlyTheSlideShown() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Lets slide 1's narration go out, and the loop below discards it, so only the later
        // clicks are counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // slide 3 is shown before slide 2's narration is due
        findNext(intro.getWindow().getDecorView()).performClick();
        next(intro);
        List<String> narrated = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("actionPlayTrainer".equals(service.getAction())) {
                narrated.add(service.getIntegerArrayListExtra("extraVoiceFileList").toString());
            }
        }
        // Exactly one list, holding only slide 3's clip, proves that slide 2's pending narration
        // was dropped.
        assertEquals(List.of("[" + R.raw.intro_3 + "]"), narrated);
    }

    /**
     * Fails at once if no Next or Done button is on screen, rather than clicking nothing.
     */
    private static void next(IntroActivity intro) {
        Button next = findNext(intro.getWindow().getDecorView());
        assertNotNull(next);
        next.performClick();
        // narration starts a second after a slide is selected
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private static Button findNext(View view) {
        // Buttons inside a MaterialButtonToggleGroup are choices on a slide, not navigation, so
        // they are passed over.
        if (view instanceof Button && !(view.getParent() instanceof com.google.android.material.button.MaterialButtonToggleGroup)) {
            CharSequence text = ((Button) view).getText();
            // Matches by label alone, depth first, and returns the first hit.
            if ("Next".contentEquals(text) || "Done".contentEquals(text)) {
                return (Button) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findNext(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means neither this view nor any of its descendants is a matching button.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
