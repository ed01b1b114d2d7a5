/*
 * Fills a RecyclerView card with one user's profile photo, name, email, lifetime distance,
 * calories and steps, registration date and four badge counts, and wires up the card's buttons.
 * The constructor looks up the child views once, and loadFields then fills them on each bind. Each
 * bind reads the distance-unit flag from the TreadR_Prefs store. Tapping share briefly switches
 * the card to a branded layout, waits for the next layout pass, saves the card as an image file,
 * hands that file to Utils.ShareTask and then restores the normal layout. Tapping a badge opens
 * Utils.displayBadgeDialog with that badge's index.
 */
package com.peltera.runwithtreadr.viewholders;

import static com.peltera.runwithtreadr.utils.Utils.displayBadgeDialog;
import static com.peltera.runwithtreadr.utils.Utils.getDate;
import static com.peltera.runwithtreadr.utils.Utils.getDistance;
import static com.peltera.runwithtreadr.utils.Utils.getFormatedNumber;
import static com.peltera.runwithtreadr.utils.Utils.roundNumber;
import static com.peltera.runwithtreadr.utils.Utils.setHaptic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.SocialMediaShare;
import com.peltera.runwithtreadr.data.UserInfoCard;
import com.peltera.runwithtreadr.utils.Utils;

/**
 * Holds the child views of one user-info card, so binding only sets values and does not search the
 * layout again.
 */
public class UserInfoCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * private attributes
     */
    private static SharedPreferences sharedPrefs;

    private final String TAG = "UserInfoCardViewHolder";
    /**
     * public attributes
     */
    public final View view;
    /**
     * The logo stays hidden during normal display and is shown only while the card is being
     * captured for sharing.
     */
    public final ImageView profileImageView, logoImageView, shareImageView, runsBadgeImageView, distanceBadgeImageView,
            caloriesBadgeImageView, stepsBadgeImageView;
    public final TextView nameTextView, emailTextView, distanceTextView, caloriesTextView, stepsTextView, regDateTextView,
            runsBadgeTextView, distanceBadgeTextView, caloriesBadgeTextView, stepsBadgeTextView;

    public UserInfoCardViewHolder(View view) {
        super(view);
        // initialize the views
        this.view = view;
        // Each ID must exist in the inflated card layout. Otherwise findViewById returns null and
        // the first setText or listener call in loadFields throws.
        profileImageView = view.findViewById(R.id.photo_imageView);
        nameTextView = view.findViewById(R.id.title_textView);
        emailTextView = view.findViewById(R.id.email_textView);
        distanceTextView = view.findViewById(R.id.distanceValue_textView);
        caloriesTextView = view.findViewById(R.id.caloriesValue_textView);
        stepsTextView = view.findViewById(R.id.stepsValue_textView);
        regDateTextView = view.findViewById(R.id.regDate_textView);
        logoImageView = view.findViewById(R.id.logo_imageView);
        shareImageView = view.findViewById(R.id.share_imageView);
        runsBadgeTextView = view.findViewById(R.id.runsBadge_textView);
        distanceBadgeTextView = view.findViewById(R.id.distanceBadge_textView);
        caloriesBadgeTextView = view.findViewById(R.id.caloriesBadge_textView);
        stepsBadgeTextView = view.findViewById(R.id.stepsBadge_textView);
        runsBadgeImageView = view.findViewById(R.id.runsBadge_imageView);
        distanceBadgeImageView = view.findViewById(R.id.distanceBadge_imageView);
        caloriesBadgeImageView = view.findViewById(R.id.caloriesBadge_imageView);
        stepsBadgeImageView = view.findViewById(R.id.stepsBadge_imageView);
    }

    /**
     * instance attributes
     */
    public UserInfoCard userInfo;

    /**
     * Load Item Values
     *
     * @param activity Activity
     * @param userInfo UserInfoCard containing User information
     */
    public void loadFields(final Activity activity, final UserInfoCard userInfo) {
        // The click listeners below capture the userInfo parameter, not this field, so they keep
        // the values from this bind. The static sharedPrefs is shared by every instance and is
        // reassigned on each call. Its distancePref flag defaults to true when nothing is stored,
        // and it decides how getDistance formats the total.
        this.userInfo = userInfo;

        // Retrieve already stored settings
        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);

        // Profile image
        Glide.with(activity)
                .load(userInfo.getUser().getPhotoUrl())
                .error(R.drawable.ic_profile_photo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(profileImageView);

        // Name
        nameTextView.setText(userInfo.getUser().getFirstName() + " " + userInfo.getUser().getLastName());
        // Email
        emailTextView.setText(userInfo.getUser().getEmail());
        // Distance
        distanceTextView.setText(getDistance(
                activity,
                userInfo.getUser().getDistanceTotal(),
                sharedPrefs.getBoolean("distancePref", true)));
        // Calories
        caloriesTextView.setText(getFormatedNumber(roundNumber(userInfo.getUser().getCaloriesBurnedTotal(), 0)));
        // Steps
        stepsTextView.setText(getFormatedNumber(userInfo.getUser().getStepTotal()));
        // Registration date
        regDateTextView.setText(activity.getResources().getString(R.string.treadr_user_since) + " " +
                getDate(userInfo.getUser().getRegistrationDate()));

        // click listener for sharing the user card
        setHaptic(shareImageView);
        shareImageView.setSelected(true);
        // The share flow first changes the views, then waits for a layout pass before capturing
        // them. Reading the bitmap right away could still show the email and share icon.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change view elements
                logoImageView.setVisibility(View.VISIBLE);
                shareImageView.setVisibility(View.GONE);
                // The display name is shown only while the image is captured. The first and last
                // name are put back after the file is saved.
                nameTextView.setText(userInfo.getUser().getDisplayName());
                emailTextView.setVisibility(View.GONE);

                // invalidate view in order for the changes to reflect in the saved bitmap
                view.invalidate();
                // get listener in order to get informed when the view is created and ready for bitmap to be saved
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // This runs after the views hidden and shown above have been measured and
                    // placed, so the saved image shows the branded layout. The listener removes
                    // itself first so that one tap saves one file, not one per later layout
                    // change.
                    @Override
                    public void onGlobalLayout() {
                        // remove listener to avoid multiple creation of files every time the view changes
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // create bitmap out of view
                        File bitmap = Utils.saveBitmap(activity, view);
                        // The title and text come from string resources, with the hashtag appended
                        // to the text. The two middle arguments are passed as null, and the saved
                        // image file is attached.
                        SocialMediaShare socialMediaShare = new SocialMediaShare(
                                activity.getResources().getString(R.string.check_out_treadr),
                                activity.getResources().getString(R.string.check_out_this_app) + " #RunWithTreadR",
                                null,
                                null,
                                bitmap);
                        // share stats
                        new Utils.ShareTask(activity).execute(socialMediaShare);
                        // set view elements back to normal
                        logoImageView.setVisibility(View.GONE);
                        // Restoring happens right after ShareTask starts, so the card on screen
                        // returns to its normal look while the share runs.
                        shareImageView.setVisibility(View.VISIBLE);
                        emailTextView.setVisibility(View.VISIBLE);
                        nameTextView.setText(userInfo.getUser().getFirstName() + " " + userInfo.getUser().getLastName());
                    }
                });
            }
        });

        // Badges
        runsBadgeTextView.setText(getFormatedNumber(userInfo.getUser().getBadge().getRunsBadge()));
        // Each badge count is formatted the same way as the step total, through getFormatedNumber.
        distanceBadgeTextView.setText(getFormatedNumber(userInfo.getUser().getBadge().getDistanceBadge()));
        caloriesBadgeTextView.setText(getFormatedNumber(userInfo.getUser().getBadge().getCaloriesBadge()));
        stepsBadgeTextView.setText(getFormatedNumber(userInfo.getUser().getBadge().getStepsBadge()));

        // Runs badge click listener
        setHaptic(runsBadgeImageView);
        // Each badge passes its own index to displayBadgeDialog: 0 for runs, 1 for distance, 2 for
        // calories and 3 for steps. Changing an index changes which badge the dialog is opened
        // for.
        runsBadgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Badge Dialog
                displayBadgeDialog(activity, 0);
            }
        });

        // Distance badge click listener
        setHaptic(distanceBadgeImageView);
        distanceBadgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Badge Dialog
                displayBadgeDialog(activity, 1);
            }
        });

        // Calories badge click listener
        setHaptic(caloriesBadgeImageView);
        caloriesBadgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Badge Dialog
                displayBadgeDialog(activity, 2);
            }
        });

        // Steps badge click listener
        setHaptic(stepsBadgeImageView);
        stepsBadgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Badge Dialog
                displayBadgeDialog(activity, 3);
            }
        });
    }
}
