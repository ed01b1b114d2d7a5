/*
 * Renders the calories card: a bar chart of calories burned per past run, an average, a dashed
 * goal line and a week/month/year toggle. loadFields copies and reverses the run history and
 * restores the saved time frame. It then wires the chart and toggle listeners and calls loadChart.
 * loadChart builds the date labels and axes and takes its bars from generateBarData, which uses
 * each run's list index as the bar's x. The selection and long-press handlers depend on that
 * index. setChartTimeFrame limits how many bars are visible, scrolls to the last bar and saves the
 * choice.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.CaloriesCard;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.MyMarkerView;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CaloriesCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = CaloriesCardViewHolder.class.getSimpleName();
    /**
     * Static, so every holder shares one preferences handle and editor; setChartTimeFrame writes
     * through prefEditor, which loadFields sets first.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    public final View view;

    private MainActivity mainActivity;
    /**
     * Index of the highlighted bar in runHistoryArrayList, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private ArrayList<RunHistory> runHistoryArrayList;

    public CaloriesCard caloriesCard;
    public TextView averageTextView;
    private TextView noDataTextView;
    public MaterialButtonToggleGroup buttonToggleGroup;
    public CombinedChart chart;

    /**
     * timeFrame is how many bars are actually visible; userTimeFrame is the chosen 7, 30 or 365,
     * which is what gets saved.
     */
    private int timeFrame, userTimeFrame;

    public CaloriesCardViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;
    }

    public void loadFields(final MainActivity activity, CaloriesCard caloriesCard) {

        this.mainActivity = activity;
        this.caloriesCard = caloriesCard;

        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Get Run History list
        runHistoryArrayList = new ArrayList<>();
        // Copied into a new list so that reversing it below does not reorder the user's own list.
        runHistoryArrayList.addAll(caloriesCard.getUser().getRunHistoryList());

        // This reversed order defines bar positions: bar i and label i both come from position i
        // of this list.
        Collections.reverse(runHistoryArrayList);

        // Any saved value other than 7, 30 or 365 leaves no toggle button checked in the switch
        // below.
        userTimeFrame = sharedPrefs.getInt("caloriesTimeFrame", Constants.CALORIES_TIME_FRAME_DEFAULT);

        averageTextView = view.findViewById(R.id.average_textView);

        chart = view.findViewById(R.id.caloriesChart_lineChartView);
        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only when a bar is highlighted, looking up the run by the entry's id and
                // showing both in a dialog; returning false otherwise leaves the long click
                // unhandled.
                if (selectedPosition != -1) {
                    RunHistory runHistory = runHistoryArrayList.get(selectedPosition);
                    Run run = activity.getRun(runHistory.getRunId());

                    Utils.displayHistoryRunDialog(mainActivity, run, runHistory);
                    return true;
                }
                return false;
            }
        });

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            // The entry's x is its list index, as set in generateBarData, so it indexes
            // runHistoryArrayList directly.
            selectedPosition = (int)e.getX();
            }
            @Override
            public void onNothingSelected() {
                selectedPosition = -1;
            }
        });

        noDataTextView = view.findViewById(R.id.noData_textView);

        buttonToggleGroup = view.findViewById(R.id.timeFrame_ButtonToggleGroup);
        buttonToggleGroup.setHapticFeedbackEnabled(true);
        buttonToggleGroup.setOnTouchListener(new HapticListner());
        // Each button checks itself when clicked, which reaches the checked listener registered
        // below.
        buttonToggleGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonToggleGroup.check(view.getId());
            }
        });
        buttonToggleGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonToggleGroup.check(view.getId());
            }
        });
        buttonToggleGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonToggleGroup.check(view.getId());;
            }
        });
        // The initial button is checked before the checked listener is added, so this does not
        // call setChartTimeFrame before the chart has data; loadChart applies the time frame
        // instead.
        switch (userTimeFrame) {
            case 7:
                buttonToggleGroup.check(R.id.week_button);
                break;
            case 30:
                buttonToggleGroup.check(R.id.month_button);
                break;
            case 365:
                buttonToggleGroup.check(R.id.year_button);;
                break;
        }

        buttonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button acts; the callback for the button being unchecked
                // is ignored.
                if (isChecked) {
                    setChartTimeFrame(checkedId);
                }
            }
        });

        loadChart();

    }

    /**
     * Order matters: data is set on the chart before its x maximum is read and before
     * setChartTimeFrame, which reads the bar data back from the chart.
     */
    private void loadChart() {

        // Build the x axis date labels
        DateFormat monthDateFormat = new SimpleDateFormat("M", Locale.getDefault());
        DateFormat dayDateFormat = new SimpleDateFormat("d", Locale.getDefault());

        String[] labels = new String[runHistoryArrayList.size()];

        // Each label is the run's month and day numbers without zero padding, joined by a slash.
        for (int i = 0; i < runHistoryArrayList.size(); i++) {
            long timeStamp = runHistoryArrayList.get(i).getDate();

            String dateStr = monthDateFormat.format(timeStamp) + "/" + dayDateFormat.format(timeStamp);
            labels[i] = dateStr;

        }

        ValueFormatter xValueFormatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Casts the axis value to an index into labels; granularity 1 keeps axis values on
                // whole bar positions.
                return labels[(int) value];
            }
        };

        // no description text
        Description description = chart.getDescription();
        description.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Bars are 0.3 wide, so running the axis from -0.25 to xMax + 0.25 keeps the first and
        // last bars inside it.
        xAxis.setAxisMinimum(-0.25f);
        xAxis.setValueFormatter(xValueFormatter);

        YAxis yRightAxis = chart.getAxisRight();
        yRightAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        yRightAxis.setDrawLabels(true);
        yRightAxis.setDrawAxisLine(false);
        yRightAxis.setDrawGridLines(false);
        yRightAxis.setDrawZeroLine(true);
        yRightAxis.setAxisMinimum(0f);

        YAxis yLeftAxis = chart.getAxisLeft();
        yLeftAxis.setEnabled(false);

        // Dashed line at the user's calorie goal, drawn behind the bars so it does not cover them.
        LimitLine value = new LimitLine(caloriesCard.getUser().getCaloriesBurnedGoal());
        value.setLineWidth(1f);
        value.setLineColor(mainActivity.getResources().getColor(R.color.colorSecondary));
        value.enableDashedLine(10f, 10f, 0f);
        yRightAxis.setDrawLimitLinesBehindData(true);
        yRightAxis.addLimitLine(value);

        MyMarkerView myMarkerView = new MyMarkerView(mainActivity, R.layout.custom_marker_view);
        myMarkerView.setChartView(chart);

        chart.setMarker(myMarkerView);
        CombinedData data = new CombinedData();
        data.setData(generateBarData());
        chart.setData(data);
        // Pinch scaling is off; only setChartTimeFrame changes the visible window.
        chart.setScaleEnabled(false);

        xAxis.setAxisMaximum(data.getXMax() + 0.25f);

        // If the saved frame matches no button, getTimFrameId returns 0, no case in
        // setChartTimeFrame matches, and timeFrame keeps its previous value.
        setChartTimeFrame(getTimFrameId());

        chart.moveViewToX(data.getXMax());
        chart.invalidate();


    }

    /**
     * Builds one bar per history entry, with x set to its index and y set to its calories rounded
     * by Utils.roundNumber. It also writes the average text.
     */
    private BarData generateBarData() {

        float average = 0;

        List<BarEntry> valueSet = new ArrayList<>();

        if (runHistoryArrayList.size() > 0) {
            for (int i = 0; i < runHistoryArrayList.size(); i++) {
                float yValue = (float) Utils.roundNumber(runHistoryArrayList.get(i).getCaloriesBurned(), 0);
                valueSet.add(new BarEntry(i, yValue));
                average = average + yValue;
            }
        } else {
            // With no history, the no-data label is shown and the bar set stays empty.
            noDataTextView.setVisibility(View.VISIBLE);
        }

        // Divides the sum by the run count, e.g. 300 and 450 give 375; the division is skipped
        // when the sum is 0, which includes the empty list.
        if (average > 0) {
            average /= runHistoryArrayList.size();
        }

        averageTextView.setText(mainActivity.getResources().getString(R.string.average) + " " + Utils.getFormatedNumber(Utils.roundNumber(average, 0)));

        BarDataSet set = new BarDataSet(valueSet, "CaloriesCard");
        set.setColor(mainActivity.getResources().getColor(R.color.colorPrimaryVariantLight));
        set.setBarBorderColor(mainActivity.getResources().getColor(R.color.colorPrimaryVariant));
        set.setBarBorderWidth(1f);
        set.setDrawValues(false);

        BarData d = new BarData(set);
        // A width of 0.3 of an x unit leaves a gap between neighbouring bars.
        d.setBarWidth(0.3F);

        return d;

    }

    /**
     * Maps the saved day count to its toggle button id, or to 0 for any other value.
     */
    private int getTimFrameId() {
        switch (userTimeFrame) {
            case 7:
                return R.id.week_button;
            case 30:
                return R.id.month_button;
            case 365:
                return R.id.year_button;
        }
        return 0;
    }

    /**
     * Shows the chosen number of bars, or all bars if there are fewer. With 5 runs (xMax 4) the
     * week button shows 5, and with 40 runs the month button shows 30.
     */
    private void setChartTimeFrame(int checkedId) {

        switch (checkedId) {
            case R.id.week_button:
                userTimeFrame = 7;
                if (chart.getBarData().getXMax() < 7) {
                    timeFrame =(int) chart.getBarData().getXMax() + 1;
                } else {
                    timeFrame = 7;
                }

                break;
            case R.id.month_button:
                userTimeFrame = 30;
                if (chart.getBarData().getXMax() < 30) {
                    timeFrame = (int) chart.getBarData().getXMax() + 1;
                } else {
                    timeFrame = 30;
                }
                break;
            case R.id.year_button:
                userTimeFrame = 365;
                if (chart.getBarData().getXMax() < 365) {
                    timeFrame = (int) chart.getBarData().getXMax() + 1;
                } else {
                    timeFrame = 365;
                }
                break;
        }

        // commit writes the choice synchronously, so the next loadFields reads it back.
        prefEditor.putInt("caloriesTimeFrame", userTimeFrame).commit();
        // Equal minimum and maximum fix the visible width at exactly timeFrame x units; the
        // following move then brings the last bar into view.
        chart.setVisibleXRange(timeFrame, timeFrame);
        chart.moveViewToX(chart.getBarData().getXMax());
        chart.invalidate();

    }

}
