/*
 * Shows a stretch photo card and, on tap, a full-screen dialog that streams the stretch video
 * along with its title, feel and description. While the video loads, a looping vector animation
 * plays over a fade layer. Once the player is prepared, both are hidden and playback starts; on
 * completion, the fade layer and a replay icon return, and tapping the icon restarts the same
 * video. A new dialog is built on every tap.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.material.button.MaterialButton;

public class StretchCardViewHolder extends RecyclerView.ViewHolder {

    private static SharedPreferences sharedPrefs;

    private final String TAG = "StretchCardViewHolder";

    public Stretch stretch;
    public final View view;
    public final ImageView stretchImageView;
    public boolean showMore = false;
    public Activity activity;

    public StretchCardViewHolder(View view) {
        super(view);
        this.view = view;
        stretchImageView = view.findViewById(R.id.stretchPhoto_imageView);
    }

    public void loadFields(final Activity activity, final Stretch stretch) {
        this.stretch = stretch;
        this.activity = activity;

        // Glide loads the photo from the stretch's value, falls back to the header_bg drawable on
        // failure, and lets Glide choose the disk caching.
        Glide.with(activity)
                .load(stretch.getStretchPhoto())
                .error(R.drawable.header_bg)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(stretchImageView);


        Utils.setHaptic(stretchImageView);
        stretchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display stretch video
                displayStretchDialog(stretch);
            }
        });
    }

    /**
     * Builds and shows the dialog; the activity field must already be set by loadFields.
     */
    private void displayStretchDialog(final Stretch stretch) {

        final Dialog stretchAlertDialog = new Dialog(activity, R.style.AlertDialogFullScreen);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        stretchAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        stretchAlertDialog.setContentView(R.layout.dialog_stretch);

        final ConstraintLayout fadeConstraintLayout = stretchAlertDialog.findViewById(R.id.fade_constraintLayout);
        final AppCompatImageView loadingImageView = stretchAlertDialog.findViewById(R.id.loading_imageView);

        final AnimatedVectorDrawableCompat loadingAnimation = AnimatedVectorDrawableCompat.create(activity, R.drawable.ic_loading_anim);
        loadingImageView.setImageDrawable(loadingAnimation);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // create can return null when the drawable cannot be inflated, so the loop is set up only
        // when the animation exists.
        if (loadingAnimation != null) {
            loadingAnimation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // Restarting from the end callback makes the animation loop; the restart is
                    // posted to the main looper rather than run inside the callback.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingAnimation.start();
                        }
                    });
                }
            });
            loadingAnimation.start();
        }

        final ImageView replayImageView = stretchAlertDialog.findViewById(R.id.replay_imageView);
        Utils.setHaptic(replayImageView);
        replayImageView.setVisibility(View.GONE);

        VideoView videoView = stretchAlertDialog.findViewById(R.id.stretch_videoView);


        // Preparation of the video from getStretchUrl runs asynchronously; the prepared listener
        // below reacts when it finishes.
        videoView.setVideoPath(stretch.getStretchUrl());
        videoView.requestFocus();
        // Hide the loading views and start the video once it is prepared
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                fadeConstraintLayout.setVisibility(View.GONE);
                // Callbacks are cleared before stop, so stopping cannot queue another restart
                // through the end callback.
                loadingAnimation.clearAnimationCallbacks();
                loadingAnimation.stop();
                loadingImageView.setVisibility(View.GONE);
                replayImageView.setVisibility(View.GONE);
                videoView.start();
            }
        });

        // Show replay image when video finished
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The fade layer and replay icon return together; the loading views stay hidden
                // because onPrepared already removed them.
                fadeConstraintLayout.setVisibility(View.VISIBLE);
                replayImageView.setVisibility(View.VISIBLE);

            }

        });

        replayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeConstraintLayout.setVisibility(View.GONE);
                replayImageView.setVisibility(View.GONE);
                // Starting again after completion plays the video from the beginning.
                videoView.start();
            }
        });

        TextView titleTextView = stretchAlertDialog.findViewById(R.id.stretchTitle_textView);
        TextView feelTextView = stretchAlertDialog.findViewById(R.id.stretchFeel_textView);
        TextView descriptionTextView = stretchAlertDialog.findViewById(R.id.stretchDescription_textView);

        titleTextView.setText(stretch.getTitle());
        feelTextView.setText(stretch.getFeel());
        descriptionTextView.setText(stretch.getDescription());
        // Lets a description longer than its view scroll inside it.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        MaterialButton closeDialogButton = stretchAlertDialog.findViewById(R.id.close_button);
        Utils.setHaptic(closeDialogButton);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is dropped from the video before the dialog is dismissed.
                videoView.clearFocus();
                stretchAlertDialog.dismiss();//dismiss the dialog
            }
        });

        stretchAlertDialog.show();
    }
}
