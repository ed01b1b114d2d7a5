/*
 * Binds a RandomMessageCard to a card row, showing its title and message and loading a fixed
 * drawable into the photo view through Glide. The views are found once in the constructor;
 * loadFields sets the content on each bind.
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
import com.peltera.runwithtreadr.data.RandomMessageCard;

public class RandomMessageCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "RandomMessageCardViewHolder";

    public final View view;
    public final ImageView photoImageView;
    public final TextView titleTextView;
    public final TextView messageTextView;
    public RandomMessageCard randomMessage;

    public RandomMessageCardViewHolder(View view) {
        super(view);
        this.view = view;
        this.photoImageView = view.findViewById(R.id.photo_imageView);
        this.titleTextView = view.findViewById(R.id.title_textView);
        // The message text is shown in the layout's email_textView view.
        this.messageTextView = view.findViewById(R.id.email_textView);

    }


    public void loadFields(Activity activity, RandomMessageCard randomMessage) {
        this.randomMessage = randomMessage;
        this.photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Glide.with(activity) ties the load to that activity's lifecycle. If the clap drawable
        // fails to load, the shoe drawable is shown instead, and AUTOMATIC lets Glide choose how
        // to cache on disk.
        Glide
                .with(activity)
                .load(R.drawable.ic_round_clap)
                .error(R.drawable.ic_round_shoe)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(this.photoImageView);

        this.titleTextView.setText(randomMessage.getTitle());
        this.messageTextView.setText(randomMessage.getMessage());

    }
}
