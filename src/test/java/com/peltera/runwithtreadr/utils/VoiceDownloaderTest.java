/*
 * Exercises the unpacking of voice archives taken from the storage rule into
 * TestSupport.voicesFolder(). Starting MainActivity with a voice among the user's purchases
 * unpacks that voice and deletes the zip. It also removes the files of a voice that is not
 * purchased and moves the trainer selection back to its original value. An archive with an entry
 * that climbs out of the voice's folder leaves no unpacked file and keeps the zip. Buying a voice
 * through the run dialog records the purchase on the user and unpacks the voice. Unpacking runs
 * off the main thread, so each test polls with TestSupport.await before it asserts.
 */
package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.fragments.RunFragment;
import com.peltera.runwithtreadr.viewholders.VoiceViewHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * At MainActivity's start and after a purchase the purchased voices' zips come from Storage and
 * are unpacked under the app's files, and a voice no longer purchased is removed (its selection falls
 * back); an archive's entry that would land outside the voice's folder stops the unpacking and leaves none of it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDownloaderTest {

    @Rule
    public TestSupport.Storage storage = new TestSupport.Storage();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void startUnpacksThePurchasedVoiceAndRemovesTheOther() throws Exception {
        TestSupport.putVoice("anna");
        TestSupport.putVoice("ben");
        storage.putZip("voices/voice_anna.zip", "voice_anna_go.mp3");
        File voices = TestSupport.voicesFolder();
        File ben = new File(voices, "voice_ben/voice_ben_go.mp3");
        ben.getParentFile().mkdirs();
        // The ben voice already has files on disk but is not among the user's purchases.
        assertTrue(ben.createNewFile());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        // The selection points at the additional voice ben (2, plus its name), and 1 is kept as
        // the original value to fall back to.
        prefs.edit().putInt("trainerVoiceSelection", 2).putString("trainerVoiceAdditionalSelection", "voice_ben")
                .putInt("trainerVoiceSelectionOriginal", 1).commit();
        User user = TestSupport.registeredUser("ann@example.com");
        user.addToPurchases(new com.peltera.runwithtreadr.data.Purchase("voice_anna", "order", 0L, "", "", "token", "", "", false, 0L));

        TestSupport.startMain(user);
        File anna = new File(voices, "voice_anna/voice_anna_go.mp3");
        // The wait combines all three outcomes because they finish on other threads; the asserts
        // that follow then see the settled state.
        TestSupport.await(() -> anna.isFile() && !ben.exists() && prefs.getInt("trainerVoiceSelection", 2) == 1);
        assertTrue(anna.isFile());
        // After a successful unpack the zip is deleted; compare the failed case below, where it is
        // kept.
        assertFalse(new File(voices, "zips/voice_anna.zip").exists());
        assertFalse(ben.exists());
        assertEquals(1, prefs.getInt("trainerVoiceSelection", 2));
    }

    @Test
    public void anEntryOutsideTheVoicesFolderIsNotWritten() throws Exception {
        TestSupport.putVoice("anna");
        // The second entry's relative path climbs one folder up, so it would resolve to
        // voices/voice_anna_evil.mp3 rather than inside voice_anna.
        storage.putZip("voices/voice_anna.zip", "voice_anna_go.mp3", "../voice_anna_evil.mp3");
        User user = TestSupport.registeredUser("ann@example.com");
        user.addToPurchases(new com.peltera.runwithtreadr.data.Purchase("voice_anna", "order", 0L, "", "", "token", "", "", false, 0L));

        TestSupport.startMain(user);
        File voices = TestSupport.voicesFolder();
        File zip = new File(voices, "zips/voice_anna.zip");
        // the unpacking thread logs its outcome when it is done
        TestSupport.await(() -> ShadowLog.getLogsForTag("VoiceDownloader").stream().anyMatch(log -> log.msg.startsWith("unzipFile: ")));
        // The checked path is exactly where voice_anna/../voice_anna_evil.mp3 resolves.
        assertFalse(new File(voices, "voice_anna_evil.mp3").exists());
        // nothing of the stopped archive is left to count as the voice, so it is fetched again
        assertFalse(new File(voices, "voice_anna/voice_anna_go.mp3").exists());
        assertTrue(zip.exists());
    }

    @Test
    public void aVoiceBoughtInTheRunDialogIsUnpacked() throws Exception {
        TestSupport.putVoice("anna");
        storage.putZip("voices/voice_anna.zip", "voice_anna_go.mp3");
        TestSupport.putDefaultRun("run1");
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser("ann@example.com"));
        TestSupport.openDefaultRun(main);
        // Starting the run opens the step counter reminder first, and then the dialog that lists
        // additional voices with their buy buttons.
        main.findViewById(R.id.start_button).performClick();
        TestSupport.idle();
        // past the step counter reminder
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        TestSupport.idle();
        VoiceViewHolder row = (VoiceViewHolder) TestSupport.row(ShadowDialog.getLatestDialog().findViewById(R.id.additionalVoices_recyclerView), 0);
        row.buyButton.performClick();
        TestSupport.idle();

        // as the store would answer a paid purchase
        RunFragment run = (RunFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The purchase JSON carries the product id, the PURCHASED state constant and a token,
        // which are the fields this flow reads from a Purchase.
        run.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"voice_anna\",\"purchaseState\":"
                        + Purchase.PurchaseState.PURCHASED + ",\"purchaseToken\":\"token\"}", "signature")));
        TestSupport.idle();
        File anna = new File(TestSupport.voicesFolder(), "voice_anna/voice_anna_go.mp3");
        TestSupport.await(anna::isFile);
        assertTrue(anna.isFile());
        // The purchase is now recorded in the user's stored document under the voice's SKU.
        assertEquals("voice_anna", TestSupport.get("collectionUsers/ann@example.com", User.class).getPurchasesList().get(0).getSku());
        // Once the voice is owned, its row shows a radio button for choosing it.
        assertEquals(View.VISIBLE, row.radioButton.getVisibility());
    }
}
