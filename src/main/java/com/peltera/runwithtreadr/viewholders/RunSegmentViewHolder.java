/*
 * Binds a RunSegment to a display-only row in a run's segment list. The background comes from the
 * segment's status, the pace appears as a level string with its colour and a description for the
 * given user, and the time and incline are shown as text. The drag handle is hidden and the root
 * layout disabled, so this holder offers no reordering or row interaction. loadFields must run
 * before the time is formatted, because setCreateRunTimeTextView reads the context field set
 * there.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.Utils;

public class RunSegmentViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "RunSegmentViewHolder";

    public final View view;
    public ConstraintLayout constraintLayout;
    public TextView paceTextView;
    public TextView paceDescTextView;
    public TextView timeTextView;
    public TextView inclineTextView;
    public View dragButton;
    public RunSegment runSegment;
    public Context context;

    private User user;

    /**
     * Static, so all instances share one preferences handle and editor; each bind reassigns them
     * through this.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public RunSegmentViewHolder (View view) {
        super(view);
        this.view = view;
    }

    /**
     * Loads all the fields from the RunSegment to the row
     *
     * @param segment   RunSegment with the values to be displayed
     */

    public void loadFields(Context context, User user, final RunSegmentViewHolder viewHolder, RunSegment segment) {
        this.context = context;
        this.runSegment = segment;
        this.user = user;

        this.sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        this.prefEditor = sharedPrefs.edit();

        // Main View
        this.constraintLayout = view.findViewById(R.id.main_constraintLayout);
        this.constraintLayout.setEnabled(false);
        // Any status other than running, skipped or complete falls back to the list item selector
        // background.
        switch (segment.getStatus()) {
            case Constants.RUN_STATUS_RUNNING:
                this.constraintLayout.setBackgroundResource(R.drawable.card_background_running);
                break;
            case Constants.RUN_STATUS_SKIPPED:
                this.constraintLayout.setBackgroundResource(R.drawable.card_background_skipped);
                break;
            case Constants.RUN_STATUS_COMPLETE:
                this.constraintLayout.setBackgroundResource(R.drawable.card_background_complete);
                break;
            default:
                this.constraintLayout.setBackgroundResource(R.drawable.card_background_list_item_selector);
        }

        // Pace TextView
        this.paceTextView = view.findViewById(R.id.stride_textView);
        this.paceTextView.setText(Utils.getLevelString(context, segment.getPace()));
        this.paceTextView.setTextColor(Utils.getPaceColor(context, segment.getPace()));

        // PaceDesc TextView
        this.paceDescTextView = view.findViewById(R.id.paceDesc_textView);
        this.paceDescTextView.setText(Utils.getStrideUserPrefString(context, segment.getPace(), true, user));

        // Time TextView
        this.timeTextView = view.findViewById(R.id.timeValue_textView);
        setCreateRunTimeTextView(this.timeTextView, segment.getTime());

        // Incline TextView
        this.inclineTextView = view.findViewById(R.id.inclineValue_textView);
        // Incline is shown as its raw numeric value, with no unit appended.
        this.inclineTextView.setText(String.valueOf(segment.getIncline()));

        // Drag Button
        this.dragButton = view.findViewById(R.id.drag_imageButton);
        // Zero alpha plus GONE keeps the handle invisible and removes the space it would take in
        // the layout.
        this.dragButton.setAlpha(0f);
        this.dragButton.setVisibility(View.GONE);
    }


    /**
     * The argument is divided by 60 to get the minute count shown; the seconds part is always "0"
     * or "30".
     */
    private void setCreateRunTimeTextView(TextView view, int timeInMinutes) {
        double duration = timeInMinutes / 60.0;
        String timeAbrev = context.getString(R.string.min_abrev);
        // A value of exactly 1 is shown as "0 min 30 sec" using the min_abrev and sec_abrev
        // strings.
        if(timeInMinutes==1) {
            view.setText("0 " + timeAbrev + " 30 "
                    + context.getString(R.string.sec_abrev));
        } else if(duration % 1 == 0) {
            view.setText(String.valueOf((int)duration) + " " + timeAbrev + " 0 "
                    + context.getString(R.string.sec_abrev));
        } else {
            // Any other quotient is rounded to 0 decimal places by Utils.roundNumber and cast to
            // int, and "30" seconds is appended whatever the remainder. For example, 150 gives 2.5
            // and 45 gives 0.75, and both end in "30 sec".
            view.setText(String.valueOf((int)Utils.roundNumber(duration, 0)) + " " + timeAbrev + " 30 "
                    + context.getString(R.string.sec_abrev));
        }
    }
}
