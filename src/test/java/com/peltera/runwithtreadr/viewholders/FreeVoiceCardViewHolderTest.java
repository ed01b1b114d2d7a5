/*
 * Covers the free-voice cards on the profile page and the voice-choice dialog each one opens.
 * setUp stores two voices, a zip for one of them and a fresh user. Each test gives the user
 * premium status, referral voices or both, opens the profile, taps a card and ticks rows by touch.
 * It then saves and checks the stored user, the remaining free-voice cards and the snackbar
 * messages. A helper opens the profile tab on first use and then picks the card by its row
 * position.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile's free-voice cards. A premium user picks one bonus voice; a user with
 * referral voices picks up to the voices left. The choice is saved, the voices become the user's
 * (their files are fetched) and the card goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeVoiceCardViewHolderTest {

    private static final String EMAIL = "ann@example.com";

    @Rule
    public TestSupport.Storage storage = new TestSupport.Storage();

    private User user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.putVoice("anna");
        TestSupport.putVoice("ben");
        storage.putZip("voices/voice_anna.zip", "voice_anna_go.mp3");
        user = TestSupport.registeredUser(EMAIL);
    }

    @Test
    public void premiumUserChoosesTheBonusVoice() throws Exception {
        user.setPremiumUser(true);
        MainActivity main = TestSupport.startMain(user);
        // For a premium-only user the free-voice card is the profile row at position 1.
        Dialog dialog = openFreeVoiceDialog(main, 1);
        tick(dialog, 1);
        // Ticking row 0 after row 1 leaves row 0 as the choice, so the bonus voice allows a single
        // pick.
        tick(dialog, 0);
        dialog.findViewById(R.id.save_button).performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals("voice_anna", TestSupport.get("collectionUsers/" + EMAIL, User.class).getPremiumVoiceSelection());
        assertEquals(0, countFreeVoiceCards(main));
        File anna = new File(TestSupport.voicesFolder(), "voice_anna/voice_anna_go.mp3");
        // The chosen voice's zip is fetched and unpacked off the main thread, so the test waits
        // for the file.
        TestSupport.await(anna::isFile);
        assertTrue(anna.isFile());
    }

    @Test
    public void referralVoicesAreLimitedToTheVoicesLeft() {
        // A third voice means that, after one pick, two voices are still offered.
        TestSupport.putVoice("carl");
        user.setFreeVoiceQty(2);
        MainActivity main = TestSupport.startMain(user);
        // For a referral-only user the free-voice card is at position 2.
        Dialog dialog = openFreeVoiceDialog(main, 2);
        // Saving with nothing ticked is refused with a snackbar and leaves the dialog usable.
        dialog.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.no_selected_voices), snackbar(main));
        tick(dialog, 0);
        dialog.findViewById(R.id.save_button).performClick();
        TestSupport.idle();
        // One of the two referral voices is used, so one card remains.
        assertEquals(1, countFreeVoiceCards(main));

        // the card stays for the one voice left, and offers the voices not yet the user's
        dialog = openFreeVoiceDialog(main, 2);
        RecyclerView voices = dialog.findViewById(R.id.additionalVoices_recyclerView);
        // The voice already taken is no longer offered: 3 stored voices − 1 owned = 2 rows.
        assertEquals(2, voices.getAdapter().getItemCount());
        tick(dialog, 0);
        tick(dialog, 1);
        // Only one voice is left, so the second tick is refused with a snackbar and the first pick
        // stands.
        assertEquals(main.getString(R.string.already_selected_voices), snackbar(main));
        dialog.findViewById(R.id.save_button).performClick();
        TestSupport.idle();

        assertEquals(Arrays.asList("voice_anna", "voice_ben"), TestSupport.get("collectionUsers/" + EMAIL, User.class).getFreeVoiceSelections());
        assertEquals(0, countFreeVoiceCards(main));
    }

    @Test
    public void aReferralVoiceLeavesThePremiumUsersBonusVoiceCard() {
        user.setPremiumUser(true);
        user.setFreeVoiceQty(2);
        MainActivity main = TestSupport.startMain(user);
        Dialog dialog = openFreeVoiceDialog(main, 2);
        tick(dialog, 0);
        dialog.findViewById(R.id.save_button).performClick();
        TestSupport.idle();

        // Two free-voice cards remain, with types 1 and 2 in adapter order, so using a referral
        // voice does not remove the premium user's other card.
        assertEquals(Arrays.asList(1, 2), freeVoiceCardTypes(main));
    }

    private static Dialog openFreeVoiceDialog(MainActivity main, int position) {
        // The profile list exists only after the tab has been opened once; the longer idle lets
        // the profile load the first time.
        if (main.findViewById(R.id.profile_recyclerView) == null) {
            main.findViewById(R.id.navProfile_item).performClick();
            TestSupport.idleFor(1000);
        }
        TestSupport.row(main.findViewById(R.id.profile_recyclerView), position).itemView.findViewById(R.id.main_cardLayout).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Touches a row's checkbox, which acts on the touch itself. */
    private static void tick(Dialog dialog, int position) {
        FreeVoiceViewHolder row = (FreeVoiceViewHolder) TestSupport.row(dialog.findViewById(R.id.additionalVoices_recyclerView), position);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (0, 0) is enough, and performClick would not drive a checkbox
        // that reacts to the touch.
        row.checkBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.idle();
    }

    private static List<Integer> freeVoiceCardTypes(MainActivity main) {
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        List<Integer> types = new ArrayList<>();
        // The adapter holds cards of mixed kinds; only FreeVoice entries are counted.
        for (Object card : profile.getMainAdapter().getArrayList()) {
            if (card instanceof FreeVoice) types.add(((FreeVoice) card).getFreeVoiceType());
        }
        return types;
    }

    private static int countFreeVoiceCards(MainActivity main) {
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        int count = 0;
        for (Object card : profile.getMainAdapter().getArrayList()) {
            if (card instanceof FreeVoice) count++;
        }
        return count;
    }

    private static String snackbar(MainActivity main) {
        // The text view comes from the Material library's Snackbar layout, looked up from the
        // activity's view hierarchy.
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
