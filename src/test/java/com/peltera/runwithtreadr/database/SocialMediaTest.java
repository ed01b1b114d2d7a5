/*
 * Exercises the social actions on runs from Ann's side, through the shared page and her profile,
 * checking the screen and the stored run and user documents after each one. Liking, rating and
 * commenting are allowed only on a run in her history. For r1, all three end in a single review of
 * hers placed after the earlier ones, while r2 gets only refusal messages and no review. Sharing
 * and favouriting are checked through their snackbar texts and the saved lists. One test rewrites
 * r1 under the open screen to show that a like builds on what is stored.
 */
package com.peltera.runwithtreadr.database;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.MyRunsCardViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sharing an own run, liking, rating and commenting on a run the user has run,
 * and favourites. Bob shared r1, which Ann has run, and r2, which she has not.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    private User ann;
    private User bob;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        ann = TestSupport.registeredUser("ann@example.com");
        bob = TestSupport.registeredUser("bob@example.com");
        // r1 starts with one review by Bob that likes it and says Nice, which gives the one like
        // and the one comment that later tests count up from.
        TestSupport.putSharedRun("r1", bob, "Hills", TestSupport.review(bob, true, "Nice"));
        TestSupport.putSharedRun("r2", bob, "Sprints");
        // Only r1 is in Ann's history, which lets her review r1 and gets her refused on r2.
        TestSupport.putHistory(ann, "r1");
    }

    /** Ann on the shared page, where r1 (one like) comes before r2. */
    private View openShared(int position) {
        main = TestSupport.startMain(ann);
        main.findViewById(R.id.navShared_item).performClick();
        TestSupport.idle();
        return card(position);
    }

    /**
     * Looks the row up again on every call, so steps after a click act on the row now bound at
     * that position rather than on a view fetched earlier.
     */
    private View card(int position) {
        return TestSupport.row(main.findViewById(R.id.runs_recyclerView), position).itemView;
    }

    @Test
    public void sharingAnOwnRunFromTheProfileMakesItShared() {
        TestSupport.put("collectionRuns/m1", new Run("m1", ann.getUserId(), null, "Mine", List.of(2), 60,
                List.of(), List.of(), false, false, 0, 0));
        // m1 is added to Ann's user object before startMain, so the activity starts for a user who
        // already owns the unshared run.
        ann.getMyRunsList().add("m1");
        main = TestSupport.startMain(ann);
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        RecyclerView profile = main.findViewById(R.id.profile_recyclerView);
        int position = 0;
        while (!(TestSupport.row(profile, position) instanceof MyRunsCardViewHolder)) position++;
        // The loop above skips the profile's other rows until the My Runs card; its nested list
        // holds m1 at row 0.
        RecyclerView myRuns = ((MyRunsCardViewHolder) TestSupport.row(profile, position)).recyclerView;
        View share = TestSupport.row(myRuns, 0).itemView.findViewById(R.id.share_button);

        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        TestSupport.idle();
        // The stored run now has shared set and creatorName ann, and the activity appends m1 at
        // the end of its shared list.
        assertEquals(true, TestSupport.get("collectionRuns/m1").get("shared"));
        assertEquals("ann", TestSupport.get("collectionRuns/m1").get("creatorName"));
        assertEquals("m1", main.getSharedRunsArrayList().get(main.getSharedRunsArrayList().size() - 1).getRunId());
        assertEquals(main.getString(R.string.thank_you_for_sharing), snackbar());

        // The same share button is tapped again and this time no dialog button is pressed; since
        // m1 is already shared, only the already_shared message is expected.
        share.performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.already_shared), snackbar());
    }

    @Test
    public void likeRatingAndCommentOnARunFromTheHistoryAreSavedBesideTheOtherReviews() {
        View card = openShared(1);
        card.findViewById(R.id.like_button).performClick();
        // The clock is moved on 2.5 seconds before the count is read; the like raises r1's count
        // from Bob's one like to 2.
        TestSupport.idleFor(2500);
        assertEquals("2", ((TextView) card.findViewById(R.id.likes_textView)).getText().toString());

        card(1).findViewById(R.id.exhaustion_button).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.exhaustion4_button).performClick();
        TestSupport.idle();

        card(1).findViewById(R.id.comment_button).performClick();
        TestSupport.idle();
        Dialog comments = ShadowDialog.getLatestDialog();
        // The comment dialog lists Bob's one existing comment before Ann's is posted.
        assertEquals(1, ((RecyclerView) comments.findViewById(R.id.comments_recyclerView)).getAdapter().getItemCount());
        ((TextInputLayout) comments.findViewById(R.id.userComment_InputLayout)).getEditText().setText("Great");
        comments.findViewById(R.id.post_button).performClick();
        TestSupport.idle();
        assertFalse(comments.isShowing());

        // All three actions end up in one review of Ann's at index 1, after Bob's untouched review
        // at index 0, and the card's comment count becomes 2.
        Run saved = TestSupport.get("collectionRuns/r1", Run.class);
        assertEquals("Nice", saved.getReviewList().get(0).getComment());
        assertEquals(ann.getUserId(), saved.getReviewList().get(1).getUserId());
        assertTrue(saved.getReviewList().get(1).isLike());
        assertEquals(4, saved.getReviewList().get(1).getExhaustionLevel());
        assertEquals("Great", saved.getReviewList().get(1).getComment());
        assertEquals("2", ((TextView) card(1).findViewById(R.id.comment_textView)).getText().toString());
    }

    @Test
    public void aLikeKeepsWhatAnotherUserSavedSinceTheListWasLoaded() {
        View card = openShared(1);
        // While the screen still holds the r1 loaded with Bob's Nice review, the stored r1 is
        // replaced by two different reviews from Bob and Cal.
        User cal = TestSupport.registeredUser("cal@example.com");
        TestSupport.putSharedRun("r1", bob, "Hills", TestSupport.review(bob, true, "Tough one"),
                TestSupport.review(cal, false, "Steep"));
        card.findViewById(R.id.like_button).performClick();
        TestSupport.idleFor(2500);
        Run saved = TestSupport.get("collectionRuns/r1", Run.class);
        // Both replacing reviews survive and Ann's like is appended as the third; Nice is gone, so
        // the save built on the stored reviews and not on the list loaded earlier.
        assertEquals("Tough one", saved.getReviewList().get(0).getComment());
        assertEquals("Steep", saved.getReviewList().get(1).getComment());
        assertEquals(ann.getUserId(), saved.getReviewList().get(2).getUserId());
        assertTrue(saved.getReviewList().get(2).isLike());
    }

    @Test
    public void aRunNotInTheHistoryCannotBeLikedRatedOrCommented() {
        View card = openShared(2);
        card.findViewById(R.id.like_button).performClick();
        TestSupport.idleFor(2500);
        // Each refused action is reported through a snackbar with its own must_run message.
        assertEquals(main.getString(R.string.must_run_like), snackbar());
        card.findViewById(R.id.exhaustion_button).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.must_run_rate), snackbar());

        card.findViewById(R.id.comment_button).performClick();
        TestSupport.idle();
        Dialog comments = ShadowDialog.getLatestDialog();
        TextInputLayout input = comments.findViewById(R.id.userComment_InputLayout);
        input.getEditText().setText("Great");
        comments.findViewById(R.id.post_button).performClick();
        TestSupport.idle();
        // A refused comment keeps the dialog open and shows the refusal as the input's hint, while
        // r2's stored reviewList stays an empty list.
        assertTrue(comments.isShowing());
        assertEquals(main.getString(R.string.must_run_comment), input.getHint().toString());
        assertEquals(List.of(), TestSupport.get("collectionRuns/r2").get("reviewList"));
    }

    @Test
    public void favouriteThenUnfavouriteSavesTheUsersList() {
        // r2 is not in Ann's history, yet it can be favourited, so favourites do not need the run
        // to have been run.
        View fav = openShared(2).findViewById(R.id.fav_button);
        fav.performClick();
        TestSupport.idle();
        assertEquals(List.of("r2"), TestSupport.get("collectionUsers/" + ann.getEmail()).get("favRunsList"));
        assertTrue(fav.isSelected());
        assertEquals(main.getString(R.string.saved_to_fav_runs), snackbar());

        card(2).findViewById(R.id.fav_button).performClick();
        TestSupport.idle();
        assertEquals(List.of(), TestSupport.get("collectionUsers/" + ann.getEmail()).get("favRunsList"));
        assertTrue(main.getFavRunsArrayList().isEmpty());
        assertEquals(main.getString(R.string.removed_from_fav_runs), snackbar());
    }

    private String snackbar() {
        // Moves the clock on 500 ms so the snackbar has been shown, then reads its text view by
        // the Material library's snackbar_text id.
        TestSupport.idleFor(500);
        return ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
