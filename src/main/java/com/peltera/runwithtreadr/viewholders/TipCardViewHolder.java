/*
 * Binds one tip to a card that shows its photo and title, and opens a full-screen dialog with the
 * tip's full text when the photo is tapped. loadFields stores the tip and the activity, loads the
 * image with Glide and sets the click handler. displayTipDialog then uses the stored activity to
 * build the dialog. getFormattedTip turns the raw tip text into paragraphs before it is shown.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.utils.Utils;
import com.google.android.material.button.MaterialButton;

public class TipCardViewHolder extends RecyclerView.ViewHolder {

    public Tip tip;
    /**
     * Set by loadFields and used later by displayTipDialog to create the dialog, so the click
     * handler only works after a bind.
     */
    public Activity activity;

    public final View view;
    public final ImageView tipImageView;
    public final TextView tipTitleTextView;

    public boolean showMore = false;

    private final String TAG = "TipCardViewHolder";
    private static SharedPreferences sharedPrefs;

    public TipCardViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;

        tipImageView = view.findViewById(R.id.tipPhoto_imageView);
        tipTitleTextView = view.findViewById(R.id.tipName_textView);
    }

    public void loadFields(Activity activity, Tip tip) {
        this.tip = tip;
        this.activity = activity;

        // Glide shows the header_bg drawable if the photo fails to load; the dialog repeats the
        // same request for its own image view.
        Glide.with(activity).load(tip.getTipPhoto())
                .error(R.drawable.header_bg)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(tipImageView);
        Utils.setHaptic(tipImageView);
        // The lambda captures this bind's tip, so a recycled holder opens the tip it was most
        // recently bound to.
        tipImageView.setOnClickListener(v -> displayTipDialog(tip));

        tipTitleTextView.setText(tip.getTitle());
    }

    /**
     * Splits on single spaces and treats any word containing "~~~" as a paragraph break: that
     * whole word is dropped and replaced by a blank line plus a five-space indent. For "Warm up~~~
     * then run" the words are Warm, up~~~, then and run, which gives "\nWarm \n\n     then run
     * \n". The leading and trailing newlines stay in the returned text.
     */
    private String getFormattedTip(String currentTip){
        String[] words = currentTip.split(" ");
        StringBuilder formatedTip = new StringBuilder();
        formatedTip.append("\n");
        for(String item : words){
            if(!item.contains("~~~")){
                formatedTip.append(item).append(" ");
            } else {
                formatedTip.append("\n\n     ");
            }
        }
        formatedTip.append("\n");
        formatedTip.toString().trim();
        return formatedTip.toString();
    }

    private void displayTipDialog(Tip tip) {
        Dialog dialog = new Dialog(activity, R.style.AlertDialogFullScreen);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_tips);
        ImageView tipPhotoImageView = dialog.findViewById(R.id.tipPhoto_imageView);
        Glide.with(activity).load(tip.getTipPhoto())
                .error(R.drawable.header_bg)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(tipPhotoImageView);
        TextView titleTextView = dialog.findViewById(R.id.tipName_textView);
        titleTextView.setText(tip.getTitle());

        TextView tipTextView = dialog.findViewById(R.id.tip_textView);
        tipTextView.setText(getFormattedTip(tip.getTip()));
        // ScrollingMovementMethod lets long tip text scroll inside the TextView itself rather than
        // the dialog.
        tipTextView.setMovementMethod(new ScrollingMovementMethod());

        MaterialButton okButton = dialog.findViewById(R.id.ok_button);
        Utils.setHaptic(okButton);
        okButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Leading-margin span that indents the first getLeadingMarginLineCount() lines of a paragraph
     * by margin pixels and leaves later lines at zero; it draws nothing in the margin area.
     */
    class Margin implements LeadingMarginSpan.LeadingMarginSpan2 {
        private int margin;
        private int lines;

        Margin(int lines, int margin) {
            this.margin = margin;
            this.lines = lines;
        }
        @Override
        public int getLeadingMargin(boolean first) {
            if (first) {
                return margin;
            } else {
                return 0;
            }
        }
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) { }
        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }
    }
}
