/*
 * Binds one run segment row in the segment-adjusting list. loadFields looks up the row's views and
 * fills them: pace text and colour, a user-specific pace description, a formatted duration and the
 * incline. It also sets the checkbox from the segment's checked flag. Duration text comes from
 * setCreateRunTimeTextView, which reads the context field set by loadFields, so loadFields must
 * run first.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.adapters.AdjustSegmentAdapter;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.utils.Utils;

public class AdjustSegmentViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = AdjustSegmentViewHolder.class.getSimpleName();
    public final View view;
    private User user;
    public Context context;
    /**
     * Static, so every instance shares one preferences handle and editor, and each loadFields call
     * replaces them.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public TextView paceTextView, paceDescTextView, timeTextView, inclineTextView;
    public AppCompatCheckBox checkBox;

    public AdjustSegmentViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;

    }

    /**
     * All view lookups happen here rather than in the constructor, so every bind repeats
     * findViewById before setting values.
     */
    public void loadFields(Context context, AdjustSegmentAdapter adapter, User user, final RunSegment runSegment) {

        this.context = context;
        this.user = user;

        sharedPrefs = context.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        paceTextView = view.findViewById(R.id.stride_textView);
        paceTextView.setText(Utils.getLevelString(context, runSegment.getPace()));
        paceTextView.setTextColor(Utils.getPaceColor(context, runSegment.getPace()));

        paceDescTextView = view.findViewById(R.id.paceDesc_textView);
        paceDescTextView.setText(Utils.getStrideUserPrefString(context, runSegment.getPace(), true, user));

        timeTextView = view.findViewById(R.id.timeValue_textView);
        setCreateRunTimeTextView(timeTextView, runSegment.getTime());

        inclineTextView = view.findViewById(R.id.inclineValue_textView);
        inclineTextView.setText(String.valueOf(runSegment.getIncline()));

        checkBox = view.findViewById(R.id.segment_checkBox);
        Utils.setHaptic(checkBox);

        // Both branches set the box explicitly because a recycled row may still show the previous
        // segment's checked state.
        if (runSegment.isChecked()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Divides time by 60 to get minutes. For example, 120 gives 2.0 and shows "2 min 0 sec", while
     * 90 gives 1.5 and shows the Utils.roundNumber result followed by "30 sec". A time of exactly
     * 1 is shown as "0 min 30 sec".
     */
    private void setCreateRunTimeTextView(TextView view, int time) {
            double timeDouble = time;
            double min = timeDouble / 60;
            String minAbrev = context.getString(R.string.min_abrev);

            if (time == 1){
                view.setText("0 " + minAbrev + " 30 " + context.getString(R.string.sec_abrev));
            } else if (min%1 == 0) {
                view.setText(String.valueOf((int) min) + " " + minAbrev + " 0 " + context.getString(R.string.sec_abrev));
            } else {
                view.setText(String.valueOf((int) Utils.roundNumber(min, 0)) + " " + minAbrev + " 30 " + context.getString(R.string.sec_abrev));
            }
    }

}
