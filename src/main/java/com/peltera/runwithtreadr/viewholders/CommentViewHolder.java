/*
 * Displays one review. The constructor looks up the photo, name and comment views once, and
 * loadFields fills them from a Review. It also makes the photo open a dialog for the reviewer via
 * their user id.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.utils.Utils;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = CommentViewHolder.class.getSimpleName();
    public final View view;
    public Review review;

    public ImageView photoImageView;
    public TextView userName;
    public TextView comment;

    public CommentViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;

        photoImageView = view.findViewById(R.id.photo_imageView);

        userName = view.findViewById(R.id.userName_textView);

        comment = view.findViewById(R.id.comment_textView);

    }

    /**
     * The listener is set again on each bind, so a recycled row opens the dialog for its current
     * reviewer.
     */
    public void loadFields(final Activity activity, final Review review) {

        this.review = review;

        photoImageView.
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displayUserDialog(activity, review.getUserId());
            }
        });

        // Glide loads the photo URL into the image view and shows the default profile drawable if
        // the load fails. Glide picks its own disk caching strategy.
        Glide.with(activity)
                .load(review.getPhotoUrl())
                .error(R.drawable.ic_profile_photo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(photoImageView);

        userName.setText(review.getDisplayName());

        comment.setText(review.getComment());
    }

}
