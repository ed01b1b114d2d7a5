/*
 * Draws a bar chart of steps per recorded run, with one bar per RunHistory entry, the user's step
 * goal as a dashed limit line and the average steps shown as text. loadFields copies and reverses
 * the user's run history, reads the saved time frame from shared preferences, and wires the chart
 * and the week/month/year toggle group. It then calls loadChart, which builds the data through
 * generateBarData and applies the visible window through setChartTimeFrame. Bars are indexed by
 * list position, so a bar's x value is also the index used for its date label and for the run
 * opened on long press. Every time-frame change writes the choice back to preferences.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.StepsCard;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.MyMarkerView;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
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

public class StepsCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so the preferences handle and editor are shared by all instances and overwritten by
     * each loadFields call.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private final String TAG = "StepsCardViewHolder";

    public StepsCard stepsCard;
    public final View view;

    public MaterialButtonToggleGroup buttonToggleGroup;
    public TextView averageTextView;

    public CombinedChart chart;
    /**
     * Rebuilt on each bind; its positions are the chart's x values.
     */
    private ArrayList<RunHistory> runHistoryArrayList;
    private TextView noDataTextView;
    /**
     * Index of the currently highlighted bar, or -1 when none is highlighted; set by the
     * value-selected listener and read by the long-press handler.
     */
    private int selectedPosition = -1;
    /**
     * Number of bars actually shown: the chosen frame, capped at the number of bars that exist.
     */
    private int timeFrame;

    private MainActivity mainActivity;
    /**
     * The chosen frame as 7, 30 or 365, matching the week, month and year buttons; it is the value
     * saved to preferences.
     */
    private int userTimeFrame;

    public StepsCardViewHolder(View view) {
        super(view);
        this.view = view;
    }

    public void loadFields(MainActivity mainActivity, StepsCard stepsCard) {
        this.mainActivity = mainActivity;
        this.stepsCard = stepsCard;
        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        // A new editor is taken on each bind; setChartTimeFrame commits through it.
        prefEditor = sharedPrefs.edit();

        runHistoryArrayList = new ArrayList<>();

        //Adding elements to ArrayList
        runHistoryArrayList.addAll(stepsCard.getUser().getRunHistoryList());

        // Most recent on top
        Collections.reverse(runHistoryArrayList);

        // Falls back to Constants.STEPS_TIME_FRAME_DEFAULT when no frame has been saved yet.
        userTimeFrame = sharedPrefs.getInt("stepsTimeFrame", Constants.STEPS_TIME_FRAME_DEFAULT);

        averageTextView = view.findViewById(R.id.average_textView);
        chart = view.findViewById(R.id.stepsChart_lineChartView);

        // Check if chart is clicked for allowing longClick
        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Display history run dialog
                if (selectedPosition != -1) {
                    Utils.displayHistoryRunDialog(StepsCardViewHolder.this.mainActivity, mainActivity.getRun(StepsCardViewHolder.this.runHistoryArrayList.get(selectedPosition).getRunId()),
                            StepsCardViewHolder.this.runHistoryArrayList.get(selectedPosition));
                    return true;
                }
                return false;
            }
        });
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x is the bar's list index: tapping the third bar yields 2.0, and a later long
                // press uses runHistoryArrayList.get(2).
                selectedPosition = (int) e.getX();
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
        // Children 0 to 2 are fetched by position, so the group needs at least three child
        // buttons; each one checks itself by its own id when clicked.
        buttonToggleGroup.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToggleGroup.check(v.getId());
            }
        });
        buttonToggleGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToggleGroup.check(v.getId());
            }
        });
        buttonToggleGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToggleGroup.check(v.getId());
            }
        });

        // Set toggle button to the last selected time frame
        switch (userTimeFrame) {
            case 7:
                buttonToggleGroup.check(R.id.week_button);
                break;
            case 30:
                buttonToggleGroup.check(R.id.month_button);
                break;
            case 365:
                buttonToggleGroup.check(R.id.year_button);
                break;
        }

        // Update the chart when another time frame is checked
        buttonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    setChartTimeFrame(checkedId);
                }
            }
        });

        loadChart();
    }

    private void loadChart() {
        // Define a DateFormatter
        DateFormat df1 = new SimpleDateFormat("M", Locale.getDefault());
        DateFormat df2 = new SimpleDateFormat("d", Locale.getDefault());

        String[] dateStringArray = new String[runHistoryArrayList.size()];

        for (int i = 0; i < runHistoryArrayList.size(); i++) {
            // Convert long date to dateString
            long millis = runHistoryArrayList.get(i).getDate();
            dateStringArray[i] = df1.format(millis) + "/" + df2.format(millis);
        }

        // Set x-axis formatter for date
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The float axis value is truncated to an array index; granularity 1 keeps labels
                // on whole bar positions.
                return dateStringArray[(int) value];
            }
        };

        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Together with the maximum set below, this leaves a quarter unit on each side, so the
        // first and last bars, 0.3 wide, sit fully inside the axis.
        xAxis.setAxisMinimum(-0.25f); // Set range of x-axis
        xAxis.setValueFormatter(formatter);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        rightYAxis.setDrawLabels(true);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawZeroLine(true);
        // The step axis always starts at zero, and the goal line is drawn on this axis.
        rightYAxis.setAxisMinimum(0f);

        // Step goal limit line
        LimitLine ll = new LimitLine(stepsCard.getUser().getStepGoal());
        ll.setLineWidth(1f);
        ll.setLineColor(mainActivity.getResources().getColor(R.color.colorSecondaryVariant));
        ll.enableDashedLine(10f, 10f, 0f);
        rightYAxis.setDrawLimitLinesBehindData(true);
        rightYAxis.addLimitLine(ll);

        YAxis leftYAxis = chart.getAxisLeft();
        // Only the right axis is drawn, so the goal limit line added to it is the one shown.
        leftYAxis.setEnabled(false);

        MyMarkerView markerView = new MyMarkerView(mainActivity, R.layout.custom_marker_view);
        markerView.setChartView(chart); // For bounds control
        chart.setMarker(markerView); // Set the marker to the chart

        CombinedData data = new CombinedData();
        data.setData(generateBarData());

        chart.setData(data);
        chart.setScaleEnabled(false);

        // Centering bars on x
        xAxis.setAxisMaximum(data.getXMax() + 0.25f);

        // getTimFrameId turns the saved frame into the matching button id. An unrecognised frame
        // gives 0, which matches no case in setChartTimeFrame, so timeFrame keeps its previous
        // value.
        setChartTimeFrame(getTimFrameId());

        chart.moveViewToX(data.getXMax());
        chart.invalidate();
    }

    /**
     * Builds one bar per run with the step count as its height and toggles the no-data message. As
     * a side effect, it writes the integer average into averageTextView.
     */
    private BarData generateBarData() {

        int total = 0;
        int average = 0;

        List<BarEntry> entries = new ArrayList<>();

        // With an empty history there are no entries and the no-data text is shown; the average
        // stays 0 because the division below is skipped.
        if (runHistoryArrayList.size() <= 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);

            for (int index = 0; index < runHistoryArrayList.size(); index++) {
                float dist = runHistoryArrayList.get(index).getSteps();
                entries.add(new BarEntry(index, dist));

                // The compound add truncates into an int total, and the average uses integer
                // division: runs of 4000 and 5001 steps give a total of 9001 and an average of
                // 4500.
                total += dist;
            }
        }

        // My average number
        if (runHistoryArrayList.size() > 0) {
            average = total / runHistoryArrayList.size();
        }
        averageTextView.setText(mainActivity.getResources().getString(R.string.average) + " " + Utils.getFormatedNumber(average));

        BarDataSet set = new BarDataSet(entries, "StepsCard");
        set.setColor(mainActivity.getResources().getColor(R.color.colorSecondaryLight));
        set.setBarBorderColor(mainActivity.getResources().getColor(R.color.colorSecondary));
        set.setBarBorderWidth(1f);
        set.setDrawValues(false);

        BarData data = new BarData(set);
        // A bar width of 0.3 leaves 0.7 of each x unit empty between bars.
        data.setBarWidth(0.3f); // set custom bar width

        return data;
    }

    /**
     * Maps 7, 30 and 365 to the week, month and year button ids; any other value yields 0.
     */
    private int getTimFrameId() {
        int id = 0;

        switch (userTimeFrame) {
            case 7:
                id = R.id.week_button;
                break;
            case 30:
                id = R.id.month_button;
                break;
            case 365:
                id = R.id.year_button;
                break;
        }

        return id;
    }

    /**
     * Called from loadChart and from the toggle listener. It needs bar data already set on the
     * chart, since it reads getXMax.
     */
    private void setChartTimeFrame(int id) {
        // Setting user time frame
        switch (id) {
            case R.id.week_button:
                userTimeFrame = 7;
                // With fewer runs than the frame, the window shrinks to the bars that exist. XMax
                // is the last index, so 4 runs give XMax 3 and timeFrame 4, while 12 runs with the
                // week frame give 7.
                if (chart.getBarData().getXMax() < 7) {
                    timeFrame = (int) chart.getBarData().getXMax() + 1;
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
        // commit writes synchronously; the stored frame is read again on the next loadFields.
        prefEditor.putInt("stepsTimeFrame", userTimeFrame).commit();

        // Equal minimum and maximum ranges fix the window at exactly timeFrame units, and the view
        // then scrolls to the last bar.
        chart.setVisibleXRange(timeFrame, timeFrame);
        chart.moveViewToX(chart.getBarData().getXMax());
        chart.invalidate();
    }
}
