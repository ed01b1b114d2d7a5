/*
 * Renders a card with a bar chart of the user's run distances, one bar per run, plus a line of
 * average text and a dashed goal line. loadFields copies and reverses the run history, reads the
 * saved time frame and unit preference, wires the toggle buttons and chart listeners, then calls
 * loadChart, which builds the bar data and applies the time frame. Bar x values equal indexes into
 * the reversed list, so the axis labels, the selected bar and the long-press dialog all look up
 * runs by that same index. The chosen window (7, 30 or 365) is written back to shared preferences
 * on each change.
 */
package com.peltera.runwithtreadr.viewholders;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.DistanceCard;
import com.peltera.runwithtreadr.data.RunHistory;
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

public class DistanceCardViewHolder extends RecyclerView.ViewHolder {

    private final String TAG = "DistanceCardViewHolder";
    /**
     * Static, so every instance of this holder shares one preferences object and editor; each
     * loadFields call reassigns them.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private MainActivity mainActivity;
    public DistanceCard distanceCard;
    private String distanceType;

    public final View view;
    private ArrayList<RunHistory> runHistoryArrayList;
    public MaterialButtonToggleGroup buttonToggleGroup;
    /**
     * Requested window in bars as stored in preferences (7, 30 or 365); timeFrame below is that
     * window capped to the number of bars that exist.
     */
    private int userTimeFrame;
    private int timeFrame;
    /**
     * Index of the bar under the current chart highlight, or -1 when none; set by the
     * value-selected listener and read by the long-press listener.
     */
    private int selectedPosition = -1;
    private TextView noDataTextView;
    public TextView averageTextView;
    public CombinedChart chart;

    public DistanceCardViewHolder(View v) {
        super(v);
        view = v;

    }

    public void loadFields(MainActivity mainActivity, DistanceCard distanceCard) {
        this.mainActivity = mainActivity;
        this.distanceCard = distanceCard;
        sharedPrefs = mainActivity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // A fresh reversed copy on each bind, so the user's own list keeps its order and index 0
        // here is the last element of that list.
        runHistoryArrayList = new ArrayList<>();
        runHistoryArrayList.addAll(distanceCard.getUser().getRunHistoryList());
        Collections.reverse(runHistoryArrayList);
        userTimeFrame = sharedPrefs.getInt("distanceTimeFrame", Constants.DISTANCE_TIME_FRAME_DEFAULT);
        // A true distancePref, the default, picks the mi unit string and false picks km; the same
        // flag goes to Utils.getDistanceDouble below so the values and the unit text agree.
        distanceType = sharedPrefs.getBoolean("distancePref", true) ? mainActivity.getResources().getString(R.string.mi) : mainActivity.getResources().getString(R.string.km);

        averageTextView = view.findViewById(R.id.average_textView);

        chart = view.findViewById(R.id.distanceChart_lineChartView);

        chart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press opens the run dialog only while a bar is highlighted; returning false
                // otherwise leaves the press unhandled.
                if (selectedPosition != -1) {
                    Utils.displayHistoryRunDialog(mainActivity, mainActivity.getRun(runHistoryArrayList.get(selectedPosition).getRunId()), runHistoryArrayList.get(selectedPosition));
                    return true;
                } else {
                    return false;
                }
            }
        });

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bar x values are the list indexes set in generateBarData, so truncating to int
                // recovers the run's position.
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
        // Each of the first three toggle children checks itself by id when clicked, which reaches
        // the checked listener registered below.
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

        // Shows the saved window before the checked listener is added, so this initial check does
        // not call setChartTimeFrame while the chart has no data yet; loadChart applies the window
        // afterwards.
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

        buttonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button matters; the uncheck event of the previously
                // checked button is ignored.
                if (isChecked) {
                    setChartTimeFrame(checkedId);
                }
            }
        });

        loadChart();
    }

    private void loadChart() {
        DateFormat monthFormatter = new SimpleDateFormat("M", Locale.getDefault());
        DateFormat dayFormatter = new SimpleDateFormat("d", Locale.getDefault());
        final String[] labels = new String[runHistoryArrayList.size()];

        // Labels are month/day without padding, so a run on March 5 gives 3/5.
        for (int i = 0; i < runHistoryArrayList.size(); i++) {
            long timeInMills = runHistoryArrayList.get(i).getDate();
            labels[i] = monthFormatter.format(timeInMills) + "/" + dayFormatter.format(timeInMills);
        }

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Axis values are bar indexes because granularity is 1; the float is truncated to
                // pick the label.
                return labels[(int) value];
            }
        };

        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // A quarter unit of padding on each side (the maximum is set once data is loaded) keeps
        // the 0.3-wide end bars inside the axis.
        xAxis.setAxisMinimum(-0.25f);
        xAxis.setValueFormatter(formatter);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setTextColor(mainActivity.getResources().getColor(R.color.colorOnBackground));
        rightYAxis.setDrawLabels(true);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawZeroLine(true);
        rightYAxis.setAxisMinimum(0f);

        chart.getAxisLeft().setEnabled(false);

        // The distance goal is converted to the preferred unit and drawn as a dashed line on the
        // right axis, behind the bars.
        LimitLine limitLine = new LimitLine(Float.valueOf(String.valueOf(Utils.getDistanceDouble(distanceCard.getUser().getDistanceGoal(), sharedPrefs.getBoolean("distancePref", true)))));
        limitLine.setLineWidth(1);
        limitLine.setLineColor(mainActivity.getResources().getColor(R.color.colorPrimaryVariant));
        limitLine.enableDashedLine(10, 10, 0);
        Log.d(TAG, "loadChart: limitLine: " + limitLine.getLimit());
        rightYAxis.setDrawLimitLinesBehindData(true);
        rightYAxis.addLimitLine(limitLine);

        chart.getAxisLeft().setEnabled(false);

        MyMarkerView mv = new MyMarkerView(mainActivity, R.layout.custom_marker_view);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        // Data must be on the chart before the axis maximum and setChartTimeFrame are set, as both
        // read the bar data's maximum x.
        CombinedData data = new CombinedData();
        data.setData(generateBarData());
        chart.setData(data);

        chart.setScaleEnabled(false);

        xAxis.setAxisMaximum(data.getXMax() + 0.25f);

        // Applies the stored window, then scrolls toward the highest index, which is the last bar.
        setChartTimeFrame(getTimFrameId());
        chart.moveViewToX(data.getXMax());
        chart.invalidate();
    }

    private BarData generateBarData() {
        List<BarEntry> entries = new ArrayList<>();
        float barSum = 0;

        // Each run becomes a bar at x equal to its index, with its distance in the preferred unit;
        // an empty history adds no bars and shows the no-data text instead.
        if (runHistoryArrayList.size() > 0) {
            for (int index = 0; index < runHistoryArrayList.size(); index++) {
                float value = Float.parseFloat(String.valueOf(Utils.getDistanceDouble(runHistoryArrayList.get(index).getDistance(), sharedPrefs.getBoolean("distancePref", true))));
                entries.add(new BarEntry(index, value));
                barSum = barSum + value;
            }
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }

        // Guards the empty case: with no runs barSum is 0 and the average stays 0 instead of
        // dividing by zero. Bars of 2.0, 3.5 and 4.0 sum to 9.5, giving 9.5 / 3 ≈ 3.167 before it
        // is rounded to two places.
        float average = barSum > 0 ? barSum / runHistoryArrayList.size() : barSum;

        averageTextView.setText(mainActivity.getResources().getString(R.string.average) + " " + Utils.getFormatedNumber(Utils.roundNumber(average, 2)) + " " + distanceType);

        BarDataSet barDataSet = new BarDataSet(entries, "DistanceCard");
        barDataSet.setColor(mainActivity.getResources().getColor(R.color.colorSecondaryVariantLight));
        barDataSet.setBarBorderColor(mainActivity.getResources().getColor(R.color.colorSecondaryVariant));
        barDataSet.setBarBorderWidth(1);
        barDataSet.setDrawValues(false);

        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.3f); // set custom bar width


        return barData;
    }

    /**
     * Maps the stored window to its toggle button id; any value other than 7, 30 or 365 yields 0,
     * which matches no case in setChartTimeFrame and leaves both window fields unchanged.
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

    private void setChartTimeFrame(int checkedId) {
        // The visible bar count is the window capped at the number of bars, xMax + 1. With 5 runs
        // xMax is 4, so week shows 5 bars; with 40 runs month shows 30 and year shows 40.
        switch (checkedId) {
            case R.id.week_button:
                userTimeFrame = 7;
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

        // commit writes synchronously; the stored value is what loadFields reads on the next bind.
        prefEditor.putInt("distanceTimeFrame", userTimeFrame).commit();

        // Equal minimum and maximum fix the viewport at exactly timeFrame bars; since scaling is
        // disabled, the user can only scroll.
        chart.setVisibleXRange(timeFrame, timeFrame);
        chart.moveViewToX(chart.getBarData().getXMax());
        chart.invalidate();
    }

}
