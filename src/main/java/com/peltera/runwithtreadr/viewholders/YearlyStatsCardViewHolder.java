/*
 * Shows the current year's totals so far for one user: distance, calories, total steps and average
 * steps per run. loadFields walks the user's whole run history, keeps only the runs that
 * Utils.isInCurrentYear accepts, sums them into the holder's fields and writes the formatted
 * results into the card. Distance is formatted according to the distancePref flag in TreadR_Prefs,
 * which defaults to true.
 */
package com.peltera.runwithtreadr.viewholders;

import static com.peltera.runwithtreadr.utils.Utils.getDistance;
import static com.peltera.runwithtreadr.utils.Utils.getFormatedNumber;
import static com.peltera.runwithtreadr.utils.Utils.getYearString;
import static com.peltera.runwithtreadr.utils.Utils.isInCurrentYear;
import static com.peltera.runwithtreadr.utils.Utils.roundNumber;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.YearlyStatsCard;

public class YearlyStatsCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * private attributes
     */
    private final String TAG = "YearlyStatsCardViewHolder";
    /**
     * public attributes
     */
    public final View view;
    public final TextView dateTextView, stepTotalTextView, stepAverageTextView, distanceTextView,
            caloriesTextView;

    /**
     * instance attributes
     */
    public YearlyStatsCard yearlyStatsCard;
    /**
     * These sums live in the holder, which RecyclerView reuses for other positions, so loadFields
     * zeroes them before each new sum.
     */
    private float distanceTotal = 0, caloriesTotal = 0;
    private int stepsTotal = 0, stepsAverage = 0;

    public YearlyStatsCardViewHolder(View view) {
        super(view);
        // initialize the views
        this.view = view;
        dateTextView = view.findViewById(R.id.date_textView);
        stepTotalTextView = view.findViewById(R.id.stepTotalValue_textView);
        stepAverageTextView = view.findViewById(R.id.stepAverageValue_textView);
        distanceTextView = view.findViewById(R.id.distanceValue_textView);
        caloriesTextView = view.findViewById(R.id.caloriesValue_textView);
    }

    /**
     * Load Item Values
     *
     * @param activity           Activity
     * @param yearlyStatsCardObj YearlyStatsCard containing the user whose runs are summed up
     */
    public void loadFields(final Activity activity, final YearlyStatsCard yearlyStatsCardObj) {
        this.yearlyStatsCard = yearlyStatsCardObj;

        // When the card has no user, every view keeps the text it already had.
        if (yearlyStatsCardObj.getUser() != null) {
            // date
            dateTextView.setText(getYearString() + " " + activity.getString(R.string.to_date));
            // reset totals of a previous binding
            distanceTotal = 0;
            caloriesTotal = 0;
            stepsTotal = 0;
            stepsAverage = 0;
            // calculate totals
            int runs = 0;
            // Unlike the weekly card, the year test takes no context. The runs counter counts only
            // the runs in this year and is the divisor for the average.
            for (RunHistory item : yearlyStatsCardObj.getUser().getRunHistoryList()) {
                if (isInCurrentYear(item.getDate())) {
                    distanceTotal += item.getDistance();
                    caloriesTotal += item.getCaloriesBurned();
                    stepsTotal += item.getSteps();
                    runs++;
                }
            }
            // calculate steps average
            if (stepsTotal > 0) {
                // stepsTotal can rise above zero only through a counted run, so runs is at least 1
                // here. Integer division truncates: runs of 7000 and 7001 steps give 14001 / 2 =
                // 7000.
                stepsAverage = (stepsTotal / runs);
            }
            // distance
            distanceTextView.setText(getDistance(
                    activity,
                    distanceTotal,
                    activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).getBoolean("distancePref", true)));
            // calories
            caloriesTextView.setText(getFormatedNumber(roundNumber(caloriesTotal, 0)));
            // steps total
            stepTotalTextView.setText(getFormatedNumber(stepsTotal));
            // steps average
            stepAverageTextView.setText(getFormatedNumber(stepsAverage));
        }
    }
}
