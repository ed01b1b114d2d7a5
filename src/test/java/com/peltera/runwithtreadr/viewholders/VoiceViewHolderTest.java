/*
 * Checks with Robolectric the voice chooser dialog that a default run opens after start. The test
 * stores a voice, a zip of its samples, a default run, and a user who has bought that voice. It
 * opens the run, taps start and dismisses the step-counter reminder. It then picks the default
 * female voice and the bought voice in turn. For each pick it checks the trainer-voice preferences
 * and which DataSource the shadow MediaPlayer was given for the sample.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Purchase;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * In RunFragment's "who do you run with" dialog the runner chooses a default voice or a bought
 * additional voice, and hears a sample of each (from R.raw, or from the voice's downloaded samples).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceViewHolderTest {

    @Rule
    public TestSupport.Storage storage = new TestSupport.Storage();

    /**
     * Records, in order, every source the shadow MediaPlayer asks about, so index 0 is the first
     * sample played and index 1 the second.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Answers every source with a 100 ms duration and no preparation delay, and records the
        // source first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void runDialogChoosesAVoiceAndPlaysItsSamples() throws Exception {
        TestSupport.putVoice("anna");
        storage.putZip("voices/voice_anna_samples.zip", "voice_anna_sample_my_voice_best_1.mp3");
        TestSupport.putDefaultRun("run1");
        User user = TestSupport.registeredUser("ann@example.com");
        // The purchase's sku, voice_anna, matches the stored voice and the additional-selection
        // preference checked below. The other fields are blank or zero.
        user.addToPurchases(new Purchase("voice_anna", "order", 0L, "", "", "token", "", "", false, 0L));
        MainActivity main = TestSupport.startMain(user);
        SharedPreferences prefs = main.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        TestSupport.openDefaultRun(main);
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        // past the step counter reminder
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        tap(dialog.findViewById(R.id.defaultFemale_radio));
        // Tapping the default female radio stores 1 as the selection.
        assertEquals(1, prefs.getInt("trainerVoiceSelection", 0));
        dialog.findViewById(R.id.defaultFemale_playButton).performClick();
        // The sample for a default voice is a raw resource, addressed by package name and resource
        // id.
        assertEquals(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.female_sample_best_trainer_1), played.get(0));

        File sample = new File(TestSupport.voicesFolder(), "voice_anna_samples/voice_anna_sample_my_voice_best_1.mp3");
        // Blocks until the zip's sample exists on disk, so the row's play button has a file to
        // play.
        TestSupport.await(sample::isFile);
        VoiceViewHolder anna = (VoiceViewHolder) TestSupport.row(dialog.findViewById(R.id.additionalVoices_recyclerView), 0);
        tap(anna.radioButton);
        assertEquals(2, prefs.getInt("trainerVoiceSelection", 0));
        assertEquals("voice_anna", prefs.getString("trainerVoiceAdditionalSelection", ""));
        // Picking the bought voice clears the default radio, so all the choices behave as one
        // group.
        assertFalse(((CompoundButton) dialog.findViewById(R.id.defaultFemale_radio)).isChecked());
        TestSupport.idleFor(1000);
        anna.playButton.performClick();
        // A bought voice plays its unpacked sample through a file URI.
        assertEquals(DataSource.toDataSource(main, Uri.fromFile(sample)), played.get(1));
    }

    /**
     * Sends a down and up touch pair at (0,0) with no meta state, so the view's own touch handling
     * runs, then idles the main looper.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle();
    }
}
