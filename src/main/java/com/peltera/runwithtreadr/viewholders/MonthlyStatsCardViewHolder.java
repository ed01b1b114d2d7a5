/*
 * Fills a card with the current month's running totals, taken from the user's run history. Each
 * bind zeroes the totals, then sums distance, calories and steps over the history entries dated in
 * the current month. It derives an average step count per entry and writes the formatted values to
 * the card's text views. A stored distance preference is read to format the distance.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.MonthlyStatsCard;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.utils.Utils;

public class MonthlyStatsCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = MonthlyStatsCardViewHolder.class.getSimpleName();
    public final View view;

    public MonthlyStatsCard monthlyStatsCard;

    public final TextView dateTextView, stepTotalTextView, stepAverageTextView,
            distanceTextView, caloriesTextView;

    /**
     * These live as fields between binds but are reset at the start of each bind, so no value
     * carries over from another card.
     */
    private float distanceTotal = 0f, caloriesTotal = 0f;
    private int stepsTotal = 0, stepsAverage = 0;

    public MonthlyStatsCardViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        this.dateTextView = view.findViewById(R.id.date_textView);
        this.stepTotalTextView = view.findViewById(R.id.stepTotalValue_textView);
        this.stepAverageTextView = view.findViewById(R.id.stepAverageValue_textView);
        this.distanceTextView = view.findViewById(R.id.distanceValue_textView);
        this.caloriesTextView = view.findViewById(R.id.caloriesValue_textView);
    }

    public void loadFields(Activity activity, MonthlyStatsCard monthlyStatsCard) {
        this.monthlyStatsCard = monthlyStatsCard;
        // With no user, the views are left as they were, which on a recycled holder may be an
        // earlier bind's text.
        if (this.monthlyStatsCard.getUser() != null) {

            dateTextView.setText(Utils.getMonthString() + " " + activity.getString(R.string.to_date));

            // Totals are recomputed on every bind
            distanceTotal = 0f;
            caloriesTotal = 0f;
            stepsTotal = 0;
            stepsAverage = 0;

            // Counts matching history entries, not distinct calendar days, so two runs on the same
            // date count as two.
            int daysThisMonth = 0;

            for (RunHistory runHistory : this.monthlyStatsCard.getUser().getRunHistoryList()) {
                if (Utils.isInCurrentMonth(runHistory.getDate())) {
                    distanceTotal += runHistory.getDistance();
                    caloriesTotal += runHistory.getCaloriesBurned();
                    stepsTotal += runHistory.getSteps();
                    daysThisMonth++;
                }
            }

            // Steps are only added inside the loop where this count also rises, so a positive
            // total implies a nonzero count. The integer division truncates: 10,001 steps over 2
            // entries gives 5,000.
            if (stepsTotal > 0) {
                stepsAverage = stepsTotal / daysThisMonth;
            }

            // The "distancePref" flag, true when it was never stored, is passed to
            // Utils.getDistance together with the summed distance.
            SharedPreferences sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);

            // Distance
            distanceTextView.setText(Utils.getDistance(activity, distanceTotal, sharedPrefs.getBoolean("distancePref", true)));

            // Calories pass through Utils.roundNumber with zero places before formatting. Steps
            // are already whole ints and are formatted directly.
            caloriesTextView.setText(Utils.getFormatedNumber(Utils.roundNumber(caloriesTotal, 0)));

            stepTotalTextView.setText(Utils.getFormatedNumber(stepsTotal));

            stepAverageTextView.setText(Utils.getFormatedNumber(stepsAverage));
        }
    }
}
