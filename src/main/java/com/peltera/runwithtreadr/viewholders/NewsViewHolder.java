/*
 * Binds one news item: a round photo, a title, a description and an optional tappable details
 * line. The photo loads through Glide when the URL is long enough. Otherwise any pending load is
 * cleared and a fixed icon is shown. A tap on the details line logs an analytics event carrying
 * the item id. It then either opens a Doorbell feedback dialog prefilled from MainActivity's user,
 * or hands the details URL to whatever app can view it.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.doorbell.android.Doorbell;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = NewsViewHolder.class.getSimpleName();
    public final View view;

    private TextView titleTextView, descriptionTextView, detailsTextView;
    private CircularImageView photoImageView;

    public NewsViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;

        titleTextView = view.findViewById(R.id.newsTitle_textView);
        descriptionTextView = view.findViewById(R.id.newsDesc_textView);
        photoImageView = view.findViewById(R.id.newsPhoto_imageView);
        detailsTextView = view.findViewById(R.id.newsMoreDetails_textView);

    }

    public void loadFields(MainActivity activity, Context context, News news) {
        // URLs of length 5 or less are skipped, and the photo view goes back to the news icon.
        if (news.getPhotoUrl() != null && news.getPhotoUrl().length() > 5) {
            try {
                // Glide shows the news icon if the load fails. The try/catch keeps an exception
                // thrown here from breaking the bind and only prints the trace.
                Glide.with(activity)
                        .load(news.getPhotoUrl())
                        .error(R.drawable.ic_round_news)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(photoImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing cancels any load started by an earlier bind of this recycled holder, so a
            // late image cannot replace the icon.
            Glide.with(activity).clear(photoImageView);
            photoImageView.setImageResource(R.drawable.ic_round_news);
        }

        titleTextView.setText(news.getTitle());
        descriptionTextView.setText(news.getDescription());

        // Visibility is set in both branches because holders are reused, and a details line must
        // not stay visible from an earlier item.
        if (news.isShowDetails()) {
            detailsTextView.setVisibility(View.VISIBLE);
            detailsTextView.setText(news.getDetails());
            Utils.setHaptic(detailsTextView);
            detailsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event name is per item: id 7 gives "newsDetails_7".
                    FirebaseAnalytics.getInstance(activity).logEvent("newsDetails_" + news.getId(), new Bundle());
                    // A details URL containing "doorbell" anywhere opens the in-app feedback
                    // dialog instead of an external viewer.
                    if (news.getDetailsUrl().contains("doorbell")) {
                        showDoorbell(activity, news);
                    } else {
                        // If no installed app can handle the URI, startActivity throws
                        // ActivityNotFoundException, and the exception is only printed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(news.getDetailsUrl()));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            detailsTextView.setVisibility(View.GONE);
        }

    }

    private void showDoorbell(MainActivity activity, News news) {
        // The dialog is titled with the news title. The properties below send the item's text and
        // the user's id, name, email, premium state and voice selection along with the feedback.
        Doorbell doorbell = new Doorbell(activity, 0L, "YOUR_DOORBELL_API_KEY");
        doorbell.getDialogBuilder().setTitle(news.getTitle());
        doorbell.setEmail(activity.getUser().getEmail());
        doorbell.setName(activity.getUser().getFirstName() + " " + activity.getUser().getLastName());
        doorbell.addProperty("Title", news.getTitle());
        doorbell.addProperty("Description", news.getDescription());
        doorbell.addProperty("UserId", activity.getUser().getUserId());
        doorbell.addProperty("Email", activity.getUser().getEmail());
        doorbell.addProperty("Name", activity.getUser().getFirstName() + " " + activity.getUser().getLastName());
        doorbell.addProperty("isPremium", activity.getUser().isPremiumUser());
        doorbell.addProperty("premiumVoiceSelection", activity.getUser().getPremiumVoiceSelection());
        doorbell.addProperty("CurrentTime", Utils.getDateWithTime(System.currentTimeMillis()));
        // The email is already set from the user above, so its input field is hidden.
        doorbell.getEmailField().setVisibility(View.GONE);
        doorbell.show();
    }
}
