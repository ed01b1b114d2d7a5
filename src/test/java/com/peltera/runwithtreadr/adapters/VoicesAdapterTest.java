/*
 * Checks which additional voices can be chosen or bought, reached from two places: the dialog that
 * opens when a default run is started, and the Settings screen. setUp stores the voice anna. The
 * Settings test adds ben and gives the user a purchase of ben's sale sku. Each row is then judged
 * by the visibility of its radio button and buy button. Every buy goes through buyEndsUnpaid,
 * which clicks buy and reads the stored user back to confirm that no anna purchase was recorded.
 */
package com.peltera.runwithtreadr.adapters;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.activities.SettingsActivity;
import com.peltera.runwithtreadr.data.Purchase;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.VoiceViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The additional voices in RunFragment's "who do you run with" dialog and in Settings;
 * a voice bought (also at a sale price) can be chosen, another one is for sale and a buy ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicesAdapterTest {

    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
        // Each voice is a plain map whose sku ties it to purchases; anna's sku voice_anna is the
        // prefix buyEndsUnpaid looks for.
        TestSupport.put("collectionVoices/anna", Map.of("title", "Anna", "sku", "voice_anna", "active", true,
                "url", "gs://voices/voice_anna.zip", "sampleUrl", "gs://voices/voice_anna_samples.zip"));
    }

    @Test
    public void runDialogSellsAVoiceUnpaid() {
        TestSupport.putDefaultRun("run1");
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser(EMAIL));
        TestSupport.openDefaultRun(main);
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        // past the step counter reminder
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        TestSupport.idle();
        // Once the reminder is dismissed, the newest dialog is the voice picker, holding only anna
        // because that is the only voice stored.
        RecyclerView voices = ShadowDialog.getLatestDialog().findViewById(R.id.additionalVoices_recyclerView);
        assertEquals(1, voices.getAdapter().getItemCount());
        buyEndsUnpaid((VoiceViewHolder) TestSupport.row(voices, 0));
    }

    @Test
    public void settingsLetChooseABoughtVoiceAndSellTheOthersUnpaid() {
        TestSupport.put("collectionVoices/ben", Map.of("title", "Ben", "sku", "voice_ben", "active", true,
                "url", "gs://voices/voice_ben.zip", "sampleUrl", "gs://voices/voice_ben_samples.zip"));
        User user = TestSupport.registeredUser(EMAIL);
        // The purchased sku is voice_ben_sale rather than voice_ben, so ben showing as choosable
        // means a sale sku counts as owning the voice.
        user.addToPurchases(new Purchase("voice_ben_sale", "order", 0L, "", "", "token", "", "", false, 0L));
        MainActivity main = TestSupport.startMain(user);
        shadowOf(main).clickMenuItem(R.id.settings_item);
        // The menu starts Settings for a result, and Robolectric only records the intent, so the
        // activity is built from that intent and set up here.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        TestSupport.idle();

        RecyclerView voices = settings.findViewById(R.id.additionalVoices_recyclerView);
        assertEquals(2, voices.getAdapter().getItemCount());
        // Rows are matched by title rather than position, so the test does not depend on the order
        // in which the voices are listed.
        for (int position = 0; position < 2; position++) {
            VoiceViewHolder row = (VoiceViewHolder) TestSupport.row(voices, position);
            if (row.title.getText().toString().equals("Ben")) {
                assertEquals(View.VISIBLE, row.radioButton.getVisibility());
                assertEquals(View.INVISIBLE, row.buyButton.getVisibility());
            } else {
                assertEquals(View.GONE, row.radioButton.getVisibility());
                buyEndsUnpaid(row);
            }
        }
    }

    private static void buyEndsUnpaid(VoiceViewHolder row) {
        assertEquals(View.VISIBLE, row.buyButton.getVisibility());
        row.buyButton.performClick();
        TestSupport.idle();
        // startsWith catches voice_anna and any sku that extends it, so no kind of anna purchase
        // may reach the stored user.
        for (Purchase purchase : TestSupport.get("collectionUsers/" + EMAIL, User.class).getPurchasesList()) {
            assertFalse(purchase.getSku().startsWith("voice_anna"));
        }
    }
}
