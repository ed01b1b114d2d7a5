/*
 * Opens another user's profile card from the shared-runs list as the signed-in user. setUp stores
 * a profile for the run's author with a registration time and totals. It shares a run whose two
 * reviews come from the author and from a user with no stored profile. It then opens the shared
 * tab and keeps the run's card. One test taps the author's name and reads the card's fields and a
 * badge's description. The other opens the comments and taps each avatar.
 */
package com.peltera.runwithtreadr.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Another user's profile card and badges, from a run's author or a comment's avatar. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private MainActivity main;
    private View card;

    @Before
    public void setUp() {
        TestSupport.reset();
        User bob = TestSupport.registeredUser("bob@example.com");
        bob.setRegistrationDate(1614945600000L); // 5 March 2021, noon UTC
        // The badges show levels derived from these totals: runs 12, distance 6 and calories 350
        // appear below as 3, 2 and 2, and steps stay at 0.
        bob.setCompleteRunQty(12);
        bob.setDistanceTotal(6);
        bob.setCaloriesBurnedTotal(350);
        TestSupport.put("collectionUsers/bob@example.com", bob);
        // carl commented but has no profile in the store
        TestSupport.putSharedRun("r1", bob, "Hills", TestSupport.review(bob, false, "Nice"),
                TestSupport.review(TestSupport.registeredUser("carl@example.com"), false, "Hi"));
        main = TestSupport.startMain(TestSupport.registeredUser("ann@example.com"));
        main.findViewById(R.id.navShared_item).performClick();
        TestSupport.idle();
        // In this setup the shared run's card is the row at position 1 of the runs list.
        card = TestSupport.row(main.findViewById(R.id.runs_recyclerView), 1).itemView;
    }

    @Test
    public void theAuthorsNameOpensTheirCardWithBadgesThatOpenTheirDescription() {
        card.findViewById(R.id.authorValue_textView).performClick();
        TestSupport.idle();
        Dialog user = ShadowDialog.getLatestDialog();
        assertEquals("bob", text(user.findViewById(R.id.userName_textView)));
        // endsWith skips whatever precedes the date in the field. Noon UTC keeps the date at Mar
        // 05 in any zone less than twelve hours from UTC.
        assertTrue(text(user.findViewById(R.id.regDate_textView)).endsWith("Mar 05, 2021"));
        assertEquals("3", text(user.findViewById(R.id.runsBadge_textView)));
        assertEquals("2", text(user.findViewById(R.id.distanceBadge_textView)));
        assertEquals("2", text(user.findViewById(R.id.caloriesBadge_textView)));
        assertEquals("0", text(user.findViewById(R.id.stepsBadge_textView)));

        user.findViewById(R.id.runsBadge_imageView).performClick();
        // Tapping the badge image opens a further dialog whose title is the runs badge's name.
        assertEquals(main.getString(R.string.runs_badge), text(ShadowDialog.getLatestDialog().findViewById(R.id.title_textView)));
    }

    @Test
    public void aCommentsAvatarOpensItsAuthorsCardAndNoneForAUserWithoutAProfile() {
        card.findViewById(R.id.comment_button).performClick();
        TestSupport.idle();
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.comments_recyclerView);
        assertEquals("Nice", text(TestSupport.row(comments, 0).itemView.findViewById(R.id.comment_textView)));
        TestSupport.row(comments, 0).itemView.findViewById(R.id.photo_imageView).performClick();
        TestSupport.idle();
        Dialog user = ShadowDialog.getLatestDialog();
        assertEquals("bob", text(user.findViewById(R.id.userName_textView)));

        // The second comment's author has no stored profile.
        TestSupport.row(comments, 1).itemView.findViewById(R.id.photo_imageView).performClick();
        TestSupport.idle();
        // The latest dialog is still the earlier profile card, so no new card opened for the user
        // without a profile.
        assertSame(user, ShadowDialog.getLatestDialog());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
