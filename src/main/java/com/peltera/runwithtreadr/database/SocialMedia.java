package com.peltera.runwithtreadr.database;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.adapters.MainAdapter;
import com.peltera.runwithtreadr.animations.ElasticAnimation;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.UpgradePromptList;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.dialogs.CommentsDialog;
import com.peltera.runwithtreadr.dialogs.ExhaustionDialog;
import com.peltera.runwithtreadr.fragments.RunFragment;
import com.peltera.runwithtreadr.utils.Utils;
import com.peltera.runwithtreadr.viewholders.RunViewHolder;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for its own TreadrDatabase callbacks. Each user action sets currentAction, fetches the
 * run, merges this user's review into it, saves it, and lets refresh() act on currentAction once
 * the save callback arrives.
 */
public class SocialMedia implements TreadrDatabase.OnTreadrDatabaseListener {

    private final String TAG = "SocialMedia";
    public User user;
    public Run run;
    public Context context;
    public MainActivity mainActivity;
    public MainAdapter mainAdapter;
    public RunViewHolder runViewHolder;
    public RunFragment runFragment;
    public int cardType, likes, myReviewPosition, currentAction;
    public AppCompatImageButton likeButton;
    public TextView likeTextView;
    public AppCompatImageButton exhaustionButton;
    public AppCompatImageButton commentButton;
    public TextView commentTextView;
    public ImageButton favButton;
    int favRunCard = -1;

    //----------------------------------------------------------------------------------

    // empty constructor
    public SocialMedia() {}

    public SocialMedia(Context context, User user, Run run, MainActivity mainActivity, int cardType,
                       AppCompatImageButton likeButton, TextView likeTextView,
                       AppCompatImageButton exhaustionButton,
                       AppCompatImageButton commentButton, TextView commentTextView,
                       ImageButton favButton
    ) {
        // set vars
        this.context = context;
        this.user = user;
        this.run = run;
        this.mainActivity = mainActivity;
        this.cardType = cardType;
        this.likeButton = likeButton;
        this.likeTextView = likeTextView;
        this.exhaustionButton = exhaustionButton;
        this.commentButton = commentButton;
        this.commentTextView = commentTextView;
        this.favButton = favButton;
    }

    //----------------------------------------------------------------------------------

    // sets the position in the review list that corresponds to the myReview and adds a new
    // review into the run if the user has not previously reviewed the run
    public synchronized void setMyReview() {
        boolean hasReview = false;
        try {
            for (int i = 0; i < run.getReviewList().size(); i++) {
                if (user != null && run.getReviewList().get(i).getUserId().equals(user.getUserId())) {
                    hasReview = true;
                    myReviewPosition = i;
                }
            }

            if (!hasReview) {
                // create an empty myReview and add it to the reviewList
                // so that when the user saves their like, the myReview can be created linked to the correct userId
                Review myReview = new Review();
                if (user != null) {
                    myReview.setUserId(user.getUserId());
                    myReview.setDisplayName(user.getDisplayName());
                    myReview.setPhotoUrl(user.getPhotoUrl());
                }
                // Added only to the local run. It reaches the database only through a later
                // getUpdatedRun save.
                run.addReview(myReview);
                // set myReviewPosition to the last item in the reviewList
                myReviewPosition = run.getReviewList().size() - 1;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------

    // gets the number of likes based on how many reviews have "like" = true
    public synchronized int getLikeQty() {
        // loop through the reviews and count the number liked
        likes = 0;

        for (Review review : run.getReviewList()) {
            if (review.isLike()) {
                likes++;
            }
        }
        return likes;
    }

    //----------------------------------------------------------------------------------

    // sets the icon to the run's average exhaustion level and selects it if myReview has a level
    public synchronized void setExhaustionIcon() {
        // An average outside 1 to 5 leaves the previous icon in place.
        switch (getExhaustionAverage()) {
            case 1:
                exhaustionButton.setImageResource(R.drawable.ic_exhaustion_1);
                break;
            case 2:
                exhaustionButton.setImageResource(R.drawable.ic_exhaustion_2);
                break;
            case 3:
                exhaustionButton.setImageResource(R.drawable.ic_exhaustion_3);
                break;
            case 4:
                exhaustionButton.setImageResource(R.drawable.ic_exhaustion_4);
                break;
            case 5:
                exhaustionButton.setImageResource(R.drawable.ic_exhaustion_5);
                break;
        }

        // select the button if myReview has a level chosen, deselect it otherwise
        if (run.getReviewList().get(myReviewPosition).getExhaustionLevel() != 0) {
            exhaustionButton.setSelected(true);
        }
        else {
            exhaustionButton.setSelected(false);
        }
    }

    //----------------------------------------------------------------------------------

    // gets the average exhaustion level of the run - will be a default=3 level
    // if 2 or fewer users have rated it, otherwise it will take the actual value(s)
    public synchronized int getExhaustionAverage() {
        // temp variables to get the average exhaustion and a counter to find how many users have rated the exhaustion of the run
        int exhaustionAverage = 0; int exhaustionRated = 0;

        // calculate the average exhaustion level of the run
        for (Review review : run.getReviewList()) {
            if (review.getExhaustionLevel() != 0) {
                exhaustionAverage += review.getExhaustionLevel();
                exhaustionRated++;
            }
        }

        // if <= 2 people have submitted an exhaustion rating, use the default rating of 3 as the average
        if (exhaustionRated <= 2) {
            exhaustionAverage = 3;
        }
        else {
            // if more than 2 people have submitted a rating, then use this as the average
            exhaustionAverage = (int) Utils.roundNumber((double) exhaustionAverage / exhaustionRated, 0);
        }

        // round the exhaustion average to the nearest integer with 0 decimal places
        exhaustionAverage = (int) Utils.roundNumber(exhaustionAverage, 0);

        return exhaustionAverage;
    }

    //----------------------------------------------------------------------------------

    // displays the exhaustion dialog for the user to save their exhaustion level of the active run
    public synchronized void displayExhaustionDialog(View v) {
        // allow the review if the user has run the run
        if (Utils.isInHistory(mainActivity.getRunHistoryArrayList(), run.getRunId())) {
            final ExhaustionDialog exhaustionDialog = new ExhaustionDialog(mainActivity, v, run.getReviewList().get(myReviewPosition).getExhaustionLevel(), new ExhaustionDialog.OnExhaustionListener() {
                @Override
                public void onExhaustionSelected(int exhaustionLevel) {
                    // set exhaustion to the chosen value on the slider
                    run.getReviewList().get(myReviewPosition).setExhaustionLevel(exhaustionLevel);
                    // the user chose a rating, so select the exhaustion button to brighten it
                    exhaustionButton.setSelected(true);
                    // set the correct icon for the exhaustion rating by brightening it
                    setExhaustionIcon();

                    // get the updated run, which will broadcast the rating to the Db
                    getUpdatedRun();
                }
            });
            exhaustionDialog.show();
        }
        else {
            Utils.snackbar(mainActivity, context.getString(R.string.must_run_rate));
        }
    }

    //----------------------------------------------------------------------------------

    // saves the user's exhaustion level
    public synchronized void saveExhaustionLevel(int exhaustionLevel) {
        // set exhaustion to the value on the slider
        run.getReviewList().get(myReviewPosition).setExhaustionLevel(exhaustionLevel);
        // save the new exhaustion level to the run and broadcast it across media
        getUpdatedRun();

    }

    //----------------------------------------------------------------------------------

    // counts the number of comments in the reviews
    public synchronized int getCommentQty() {
        int commentQty = 0;
        // loop through the reviews and count the number with a comment
        for (Review review : run.getReviewList()) {
            if (!review.getComment().equals("") && review.getComment().length() > 0) {
                commentQty++;
            }
        }
        return commentQty;
    }

    //----------------------------------------------------------------------------------

    // displays the comments dialog so that the user can add a comment and see comments of others
    public synchronized void displayCommentsDialog() {
        final CommentsDialog commentsDialog = new CommentsDialog(mainActivity, R.style.AlertDialogFullScreen, run, myReviewPosition,
        new CommentsDialog.OnCommentListener() {
            @Override
            public void onCommentPosted(String comment) {
                // set save action to simple comment
                currentAction = 2;

                // put the comment into the right review
                run.getReviewList().get(myReviewPosition).setComment(comment);

                // if a comment is added by posting, select the icon to show it was commented
                if (comment.length() > 0) {
                    commentButton.setSelected(true);
                } else {
                    commentButton.setSelected(false);
                }
                getUpdatedRun();
            }
        });
        commentsDialog.show();
    }

    //----------------------------------------------------------------------------------

    public void displayShareDialog() {

        final Dialog dialog = new Dialog(mainActivity, R.style.AlertDialogFullScreen);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_share_run);

        MaterialButton cancelButton = dialog.findViewById(R.id.cancel_button);
        Utils.setHaptic(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });

        MaterialButton shareButton = dialog.findViewById(R.id.share_button);
        Utils.setHaptic(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The shared-runs list is updated right away. The thank-you snackbar waits for the
                // share callback in refresh().
                currentAction = 4;
                run.setCreatorName(user.getDisplayName());

                // set shared to all users
                run.setShared(true);

                // save the shared run to the database
                new TreadrDatabase(mainActivity, SocialMedia.this).saveRunToRuns(run, false, mainActivity.getUser());

                // update the shared list
                boolean inSharedRuns = false;
                // Replaces an entry with the same runId, or appends the run when none matches, so
                // the list keeps one entry per run.
                for (int i = 0; i < mainActivity.getSharedRunsArrayList().size(); i++) {
                    if (mainActivity.getSharedRunsArrayList().get(i).getRunId().equals(run.getRunId())) {
                        inSharedRuns = true;
                        mainActivity.getSharedRunsArrayList().set(i, run);
                    }
                }

                if (!inSharedRuns) {
                    mainActivity.getSharedRunsArrayList().add(run);
                }

                shareButton.setSelected(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //----------------------------------------------------------------------------------

    // Checks if run is in user's favRunList and returns a boolean value
    public synchronized boolean isInFav() {
        boolean isInFav = false;
        // check if run is in favRuns and if so, return true
        try {
            // An empty favourites list leaves the result false. A null list or user is caught
            // below and also returns false.
            for (int i = 0; i < user.getFavRunsList().size(); i++) {
                if (user.getFavRunsList().contains(run.getRunId())) {
                    isInFav = true;
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isInFav;
    }

    //----------------------------------------------------------------------------------

    public synchronized void toggleLikeButton(final boolean oldTrue) {

        // Likes are allowed only for runs in the user's run history. Otherwise only a snackbar is
        // shown.
        if (Utils.isInHistory(mainActivity.getRunHistoryArrayList(), run.getRunId())) {

            // oldTrue is the like state before the tap: true unlikes, false likes.
            if (oldTrue) {
                // toggle off the like and show animation for toggle off
                run.getReviewList().get(myReviewPosition).setLike(false);

                // create an object animator to toggle the color from brightened to empty
                ObjectAnimator colorAnim = ObjectAnimator.ofObject(likeButton, "colorFilter", new ArgbEvaluator(), 0, 0);
                colorAnim.setObjectValues(context.getResources().getColor(R.color.ratingSelected), context.getResources().getColor(R.color.ratingDefault));
                colorAnim.setDuration(700);
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // disable all gestures while animation is going on
                        likeButton.setEnabled(false);
                        // refresh 2s later so that buttons are re-enabled
                        // and the like is removed from the database
                        updateAfterAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // make sure color returns to non-brightened version
                        likeButton.setColorFilter(context.getResources().getColor(R.color.ratingDefault));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                colorAnim.start();
            }
            else {
                // toggle on the like and show animation for toggle on
                run.getReviewList().get(myReviewPosition).setLike(true);

                // toggle like animation
                // create the shrink animator to make the like icon visually toggle from empty to brightened
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(likeButton, "scaleX", 0.5f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(likeButton, "scaleY", 0.5f);
                scaleDownX.setDuration(150);
                scaleDownY.setDuration(150);
                // create the like shrink animator set
                AnimatorSet shrinkAnimator = new AnimatorSet();
                shrinkAnimator.playTogether(scaleDownX, scaleDownY);

                // create the grow animator to make the shrunk button go back to bigger
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(likeButton, "scaleX", 1f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(likeButton, "scaleY", 1f);
                scaleUpX.setDuration(150);
                scaleUpY.setDuration(150);
                // create the like grow animator set
                AnimatorSet growAnimator = new AnimatorSet();
                growAnimator.playTogether(scaleUpX, scaleUpY);

                // create the like shrinkBounce animator set
                AnimatorSet shrinkBounceAnimator = new AnimatorSet();
                // Shrink then grow, 150 ms each, 300 ms in total, matching the 300 ms colour
                // change played alongside.
                shrinkBounceAnimator.play(growAnimator).after(shrinkAnimator);

                // create an object animator to toggle the color from empty to brightened
                ObjectAnimator colorAnim = ObjectAnimator.ofObject(likeButton, "colorFilter", new ArgbEvaluator(), 0, 0);
                colorAnim.setObjectValues(context.getResources().getColor(R.color.ratingDefault), context.getResources().getColor(R.color.ratingSelected));
                colorAnim.setDuration(300);
                // the animator set below plays the color and shrinkBounce animations at the same time
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // remove all gestures while animation is going on
                        likeButton.setEnabled(false);
                        // refresh 2s later so that buttons are re-enabled
                        // and the like is saved to the database
                        updateAfterAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // after the color change, shrink and then bounce the button
                        Animation shrink = AnimationUtils.loadAnimation(context, R.anim.shrink);
                        shrink.setDuration(200); // in ms
                        // set the listener and then end animation when it shrinks
                        shrink.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {

                                Animation bounce2 = AnimationUtils.loadAnimation(context, R.anim.bounce2);
                                bounce2.setInterpolator(new ElasticAnimation(0.2, 50));
                                // set the listener and then grow when it bounces
                                bounce2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // stop the color and bounce after animation is over
                                        // and show the final brightened color
                                        likeButton.setColorFilter(context.getResources().getColor(R.color.ratingSelected));
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                // start bouncing
                                likeButton.startAnimation(bounce2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        // start shrinking then the rest of animations are called when shrinking is over
                        likeButton.startAnimation(shrink);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // play the color and shrinkBounce animations together
                AnimatorSet likeAnimator = new AnimatorSet();
                likeAnimator.playTogether(colorAnim, shrinkBounceAnimator);

                // start the animations
                likeAnimator.start();
            }
        }
        else {
            Utils.snackbar(mainActivity, context.getString(R.string.must_run_like));
        }
    }


    // wait 2s to refresh the button
    private synchronized void updateAfterAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: ");
                // set save action to like and update the database
                currentAction = 0;
                getUpdatedRun();
            }
        }, 2000);
    }

    //----------------------------------------------------------------------------------

    // toggles the fav state of the run
    public synchronized void toggleFavButton() {
        // check if run is in favRuns and if so, remove it, otherwise, add it
        boolean isInFav = false;
        // Compares by runId, so a different Run object with the same id counts as a favourite.
        for (int i = 0; i < user.getFavRunsList().size(); i++) {
            if (user.getFavRunsList().get(i).equals(run.getRunId())) {
                isInFav = true;
            }
        }

        // if the run was not in the user's favRuns add it, otherwise remove it
        if (!isInFav) {
            user.addToFavRuns(run.getRunId());

            // also add it to the favRuns list in Main
            mainActivity.getFavRunsArrayList().add(run);
        }
        else {
            try {
                user.removeFromFavRuns(run.getRunId());
                // remove the run from the favRuns list in Main
                for (int i = mainActivity.getFavRunsArrayList().size() - 1; i >= 0; i--) {
                    if (mainActivity.getFavRunsArrayList().get(i).getRunId().equals(run.getRunId())) {
                        mainActivity.getFavRunsArrayList().remove(i);
                    }
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // save the user's favRuns list to the database
        new TreadrDatabase(mainActivity, this).saveFavRunsToDatabase(user.getFavRunsList());
    }

    //----------------------------------------------------------------------------------

    // updates the run like by getting the updatedRun and making sure all the right actionTypes are done after
    public synchronized void getUpdatedRun () {
        // this returns the run onGetRunFromDatabase and then handles the rest of the actions
        new TreadrDatabase(mainActivity, this).getRun(run.getRunId());
    }

    //----------------------------------------------------------------------------------

    // updates the database with the latest run values
    private synchronized void updateDatabase() {
        new TreadrDatabase(mainActivity, SocialMedia.this).saveRunToRuns(run, false, null);
    }

    // updates the defaultRuns list in main with the new like
    private synchronized void updateDefaultRuns() {
        // Replaces every entry with a matching runId. An unmatched run is not added.
        for (int i = 0; i < mainActivity.getDefaultRunsArrayList().size(); i++) {
            if (mainActivity.getDefaultRunsArrayList().get(i).getRunId().equals(run.getRunId())) {
                mainActivity.getDefaultRunsArrayList().set(i, run);
            }
        }
    }

    // updates the sharedRuns list in main with the new like
    private synchronized void updateSharedRuns() {
        for (int i = 0; i < mainActivity.getSharedRunsArrayList().size(); i++) {
            if (mainActivity.getSharedRunsArrayList().get(i).getRunId().equals(run.getRunId())) {
                mainActivity.getSharedRunsArrayList().set(i, run);
            }
        }
    }

    private synchronized void updateFavRun() {
    }

    // refreshesLikeButton after like success
    private synchronized void updateLikeSuccess() {
        Log.d(TAG, "updateLikeSuccess: ");
        // re-enable the like button
        likeButton.setEnabled(true);

        // set likeTV text to the formatted number of likes, or empty if there are none
        if (getLikeQty() <= 0) {
            likeTextView.setText("");
        }
        else {
            likeTextView.setText(Utils.getFormatedNumber(likes));
        }
    }

    //----------------------------------------------------------------------------------

    // refreshes the correct button or all media depending on action
    private synchronized void refresh(int actionType, boolean saveSuccess) {
        // determine which action type and respond accordingly
        switch (actionType) {
            case 0: // update the like icon, like number, saved state
                updateLikeSuccess();
                break;
            case 1:
                if (saveSuccess) {
                    Utils.snackbar(mainActivity, context.getString(R.string.saved_to_your_my_runs));
                }
                else {
                    Utils.snackbar(mainActivity, context.getString(R.string.save_failed));
                }
                break;
            case 2:
                if (getCommentQty() <= 0) {
                    commentTextView.setText("");
                }
                else {
                    commentTextView.setText(Utils.getFormatedNumber(getCommentQty()));
                }
                break;
            case 3:
                if (isInFav()) {
                    favButton.setSelected(true);
                    // No snackbar is shown while getCurrentPage() is 3.
                    if (mainActivity.getCurrentPage() != MainActivity.PAGE_PROFILE) {
                        Utils.snackbar(mainActivity, context.getString(R.string.saved_to_fav_runs));
                    }
                }
                else {
                    favButton.setSelected(false);
                    if (mainActivity.getCurrentPage() != MainActivity.PAGE_PROFILE) {
                        Utils.snackbar(mainActivity, context.getString(R.string.removed_from_fav_runs));
                    }
                }
                break;
            case 4:
                Utils.snackbar(mainActivity, mainActivity.getResources().getString(R.string.thank_you_for_sharing));
                break;
        }

        // set action type back to none
        currentAction = -1;

        // update the lists on main and refresh the media in all parts of the app
        mainActivity.updateAllLists(run);
        mainActivity.refreshAfterFav(run.getRunId());
    }

    //----------------------------------------------------------------------------------

    // getters / setters
    public synchronized int getMyReviewPosition() { return myReviewPosition; }

    public synchronized int getCurrentAction() { return currentAction; }

    public synchronized void setCurrentAction(int currentAction) { this.currentAction = currentAction; }

    //----------------------------------------------------------------------------------

    @Override
    public void onGetUserFromDatabase(User user, int userPageNumber, int userPageTotal) {

        Log.d(TAG, "onGetUserFromDatabase: ");
        Review review = run.getReviewList().get(myReviewPosition);
        mainActivity.setUser(user);
    }

    @Override
    public void onGetDefaultRunFromDatabase(Run run) {
        Log.d(TAG, "onGetDefaultRunFromDatabase: ");
        updateRunMyReview(run);
        // Action 3 saves the favourites list instead of the run.
        if (currentAction == 3) {
            toggleFavButton();
        }
        else {
            updateDatabase();
        }
    }

    /**
     * Carries this user's review from the held run into the freshly fetched one, so that other
     * users' reviews saved since the card was loaded are kept and only this user's entry is
     * overwritten.
     */
    private void updateRunMyReview(Run run) {
        Review review = this.run.getReviewList().get(myReviewPosition);

        // replace myReview in the fetched run if it has a review by this user, otherwise add it,
        // so the latest saved values of the other reviews are kept
        int fetchedPosition = -1;
        for (int i = 0; i < run.getReviewList().size(); i++) {
            if (run.getReviewList().get(i).getUserId().equals(review.getUserId())) {
                fetchedPosition = i;
            }
        }
        if (fetchedPosition >= 0) {
            run.getReviewList().set(fetchedPosition, review);
        }
        else {
            run.addReview(review);
        }
        // setRun makes the fetched run the one saved, and passes it to the view holder, or to the
        // fragment when no view holder is set. setMyReview then recomputes myReviewPosition.
        setRun(run);
        setMyReview();
    }

    @Override
    public void onGetRunFromDatabase(Run run) {
        Log.d(TAG, "onGetRunFromDatabase: ");
        // A null run ends the chain here: nothing is saved, refresh() is not called, and
        // currentAction keeps its value.
        if (run != null) {
            updateRunMyReview(run);
            if (currentAction == 3) {
                toggleFavButton();
            }
            else {
                updateDatabase();
            }
        }
    }

    @Override
    public void onGetRunsFromDatabase(HashMap<String, Run> runHashMap, int pageNumber, int totalPages) {

    }

    @Override
    public void onGetVoicesFromDatabase(ArrayList<Voice> voiceArrayList) {

    }

    @Override
    public void onGetTipsFromDatabase(ArrayList<Tip> tipArrayList, int pageNumber, int totalPages) {

    }

    @Override
    public void onGetStretchesFromDatabase(ArrayList<Stretch> stretchArrayList, int pageNumber, int totalPages) {

    }

    @Override
    public void onGetNewsFromDatabase(ArrayList<News> newsArrayList) {

    }

    @Override
    public void onGetSalesDatabase(ArrayList<Sale> saleArrayList, int pageNumber, int totalPages) {

    }

    @Override
    public void onGetDefaultRunsFromDatabase(ArrayList<Run> runArrayList, int pageNumber, int totalPages) {

    }

    @Override
    public void onSavedMyRun() {

    }

    @Override
    public void onDeleteFailed() {

    }

    @Override
    public void onDeleteRunFromDatabase() {

    }

    @Override
    public void onHistorySavedToDatabase() {

    }

    @Override
    public void onHistorySaveFailed() {

    }

    @Override
    public void onGetUpgradePrompts(UpgradePromptList upgradePromptList) {

    }

    @Override
    public void onAddedTotalRuns() {

    }

    @Override
    public void onReferralAdded() {

    }

    /**
     * Always passes true to refresh(), whatever saveSuccess holds.
     */
    @Override
    public void onSavedToDatabase(boolean saveSuccess) {
        Log.d(TAG, "onSavedToDatabase: ");
        refresh(currentAction, true);
    }

    @Override
    public void onSaveFailed() {
        refresh(currentAction, false);
    }

    @Override
    public void onFavSavedToDatabase() {
        refresh(currentAction, true);
    }

    @Override
    public void onFavSaveFailed() {
        refresh(currentAction, false);
    }

    @Override
    public void onSharedToDatabase() {
        Log.d(TAG, "onSharedToDatabase: ");
        refresh(currentAction, true);
    }

    @Override
    public void onShareFailed() {
        refresh(currentAction, false);
    }

    //----------------------------------------------------------------------------------

    public void setRunViewHolder(RunViewHolder runViewHolder) {
        this.runViewHolder = runViewHolder;
    }

    public void setRunFragment(RunFragment runFragment) {
        this.runFragment = runFragment;
    }

    public void setMainAdapter(MainAdapter mainAdapter) {
        this.mainAdapter = mainAdapter;
    }

    private void setRun(Run run) {
        this.run = run;
        if (runViewHolder != null ) {
            runViewHolder.setRun(run);
        }
        else {
            runFragment.setRun(run);
        }
    }
}
