/*
 * Checks the profile user card's share icon with Robolectric. setUp stores a registered user,
 * starts MainActivity signed in through a kept ActivityController and opens the profile tab. When
 * write-storage permission is granted, a click writes profileShare.png and starts a chooser that
 * wraps a SEND intent carrying the image's content URI. Without the permission, the click starts
 * only an "actionCheckPermissions" intent, and delivering that intent back to the activity makes
 * it request WRITE_EXTERNAL_STORAGE.
 */
package com.peltera.runwithtreadr.viewholders;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user card's share icon saves the card as an image and shares it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCardViewHolderTest {

    private static final String EMAIL = "ann@example.com";

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
        // the app keeps the storage folder it found first; this test's storage is put there
        ShadowEnvironment.setExternalStorageDirectory(Constants.TREADR_FILE_PATH.getParentFile().getParentFile().toPath());
        // Runs AsyncTask work inline on the calling thread, so the image is written before idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.put("collectionUsers/" + EMAIL, TestSupport.registeredUser(EMAIL));
        // The controller is kept so a test can hand a new intent back to the running activity.
        controller = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn(EMAIL)).setup();
        TestSupport.idle();
        controller.get().findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
    }

    @Test
    public void shareIconSavesTheCardAndOpensTheShareChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = controller.get();
        File image = new File(Constants.TREADR_FILE_PATH, "images/profileShare.png");
        // Deleting the file first means a nonzero length can only come from this click. On a
        // missing file, delete just returns false.
        image.delete();
        main.findViewById(R.id.share_imageView).performClick();
        TestSupport.idle();

        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The SEND intent carries a content URI from the app's provider, pointing at the same
        // relative path as the file checked above, not a file URI.
        assertEquals("content://com.peltera.runwithtreadr.provider/images/profileShare.png", stream.toString());
        // the card is back to its on-screen look
        assertTrue(main.findViewById(R.id.share_imageView).isShown());
    }

    @Test
    public void withoutStoragePermissionTheAppAsksForIt() {
        MainActivity main = controller.get();
        main.findViewById(R.id.share_imageView).performClick();
        TestSupport.idle();

        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("actionCheckPermissions", ask.getAction());
        // Drains every other started intent to show that no chooser was opened.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
        }
        // Delivers the permission action back to MainActivity, which must then ask for the storage
        // permission.
        controller.newIntent(ask);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
