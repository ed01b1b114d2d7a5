/*
 * Draws a heart rate card: average, min and max labels above a line chart, with a four-button
 * toggle choosing how many x units are visible (15, 30, 45 or 60). loadFields reads the stored
 * time frame from the TreadR_Prefs preferences, checks the matching button, registers the change
 * listener and then calls loadChart. loadChart configures the axes, builds the data with
 * generateLineData and applies the time frame through setChartTimeFrame. setChartTimeFrame also
 * writes the choice back to preferences. Because it reads chart.getLineData(), setChartTimeFrame
 * can only run after loadChart has set data.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.data.HeartRateCard;
import com.peltera.runwithtreadr.utils.Constants;
import com.peltera.runwithtreadr.utils.HapticListner;
import com.peltera.runwithtreadr.utils.MyMarkerView;
import com.peltera.runwithtreadr.utils.Utils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeartRateCardViewHolder extends RecyclerView.ViewHolder {
    /**
     * Initialize views needed from layout file
     */
    public final View view;
    private final String TAG = "HeartRateCardViewHolder";

    public MaterialButtonToggleGroup buttonToggleGroup;
    public TextView averageTextView;
    public TextView minTextView;
    public TextView maxTextView;
    public CombinedChart chart;
    public HeartRateCard heartRate;
    /**
     * Static, so these are shared by all instances and reassigned on every bind; setChartTimeFrame
     * writes through prefEditor.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private Activity activity;
    /**
     * userTimeFrame is the chosen button value; timeFrame is the visible x range actually applied,
     * which is smaller when the data ends earlier.
     */
    private int timeFrame, userTimeFrame;

    /**
     * constructor requires a View with supplied layout ID
     * @param view
     */
    public HeartRateCardViewHolder(View view) {
        super(view);
        this.view = view;
    }

    /**
     * loadFields finds and sets all needed views
     * @param activity
     * @param heartRate
     */
    public void loadFields(Activity activity, HeartRateCard heartRate) {
        this.activity = activity;
        this.heartRate = heartRate;

        sharedPrefs = activity.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // The saved choice lives under heartRateTimeFrame, falling back to
        // Constants.HEART_RATE_TIME_FRAME_DEFAULT when none was stored.
        userTimeFrame = sharedPrefs.getInt("heartRateTimeFrame", Constants.HEART_RATE_TIME_FRAME_DEFAULT);

        averageTextView = view.findViewById(R.id.average_textView);
        minTextView = view.findViewById(R.id.min_textView);
        maxTextView = view.findViewById(R.id.max_textView);
        chart = view.findViewById(R.id.heartRateChart_lineChartView);
        buttonToggleGroup = view.findViewById(R.id.timeFrame_ButtonToggleGroup);
        buttonToggleGroup.setHapticFeedbackEnabled(true);
        buttonToggleGroup.setOnTouchListener(new HapticListner());
        // Each of the four buttons re-checks itself on click, so a tap always leaves the tapped
        // button checked; the chart change itself happens in the checked listener below.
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
                buttonToggleGroup.check(view.getId());
            }
        });
        buttonToggleGroup.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonToggleGroup.check(view.getId());
            }
        });

        //Check current user selected time frame
        switch (userTimeFrame) {
            case 15:
                buttonToggleGroup.check(R.id.fifteen_button);
                break;
            case 30:
                buttonToggleGroup.check(R.id.thirty_button);
                break;
            case 45:
                buttonToggleGroup.check(R.id.fortyFive_button);
                break;
            case 60:
                buttonToggleGroup.check(R.id.sixty_button);
                break;
        }

        //Respond to timeframe selector
        buttonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    setChartTimeFrame(checkedId);
                }
            }
        });

        // loadChart runs last, after every view it uses has been found.
        loadChart();
    }

    /**
     * loadChart formats the heart rate chart in the card
     */
    private void loadChart() {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setTextColor(activity.getResources().getColor(R.color.colorOnBackground));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // The x bounds pad a quarter unit on each side of the data, e.g. 100 points give a range
        // of -0.25 to 99.25, so the first and last points are not drawn on the edge.
        xAxis.setAxisMinimum(-0.25f);
        xAxis.setEnabled(false);
        // Values are labelled on the right axis, which starts at zero; the left axis is hidden.
        YAxis yAxis = chart.getAxisRight();
        yAxis.setTextColor(activity.getResources().getColor(R.color.colorOnBackground));
        yAxis.setDrawLabels(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(true);
        yAxis.setAxisMinimum(0f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        MyMarkerView marker = new MyMarkerView(activity, R.layout.custom_marker_view);
        marker.setChartView(chart);
        chart.setMarker(marker);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(generateLineData());

        chart.setData(combinedData);
        // Zoom is off, so the visible width comes only from setChartTimeFrame.
        chart.setScaleEnabled(false);

        xAxis.setAxisMaximum(combinedData.getXMax() + 0.25f);
        // Applying the stored frame here, after setData, sizes the visible range on bind; the view
        // is then scrolled to the last x.
        setChartTimeFrame(getTimFrameId());
        chart.moveViewToX(combinedData.getXMax());
        chart.invalidate();
    }

    /**
     * generateLineData generates the data needed to display a lineChart
     * @return
     */
    private LineData generateLineData() {
        List<Entry> entries = new ArrayList<>();
        int heartRate, average = 0, totalHr = 0;

        // Builds 100 points at x = 0 to 99, with y drawn uniformly from 50 to 199, and sums them
        // for the average.
        for (float x = 0; x < 100; x++) {
            heartRate = new Random().nextInt(150) + 50;
            entries.add(new Entry(x, heartRate));
            totalHr += heartRate;
        }

        if (totalHr > 0) {
            // Integer division truncates: a total of 12,345 gives an average of 123.
            average = totalHr / 100;
        }

        averageTextView.setText(activity.getResources().getString(R.string.average) + " " + Utils.getFormatedNumber(average));
        minTextView.setText(activity.getResources().getString(R.string.min) + " 57");
        maxTextView.setText(activity.getResources().getString(R.string.max) + " 198");

        LineDataSet set = new LineDataSet(entries, "Heart Rate");
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setLineWidth(1f);
        set.setColor(activity.getResources().getColor(R.color.colorSecondary));
        set.setDrawValues(false);
        set.setCircleColor(activity.getResources().getColor(R.color.colorOnBackground));
        set.setCircleRadius(2f);
        set.setCircleHoleRadius(1.5f);
        set.setCircleHoleColor(activity.getResources().getColor(R.color.colorBackground));
        set.setDrawCircleHole(true);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setDrawVerticalHighlightIndicator(false);
        set.setDrawFilled(true);
        // The filled area under the line reaches down to the left axis minimum and is painted with
        // the fade drawable.
        set.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });
        set.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_secondary_light));

        return new LineData(set);
    }

    /**
     * getTimFrameId maps the user selected time frame to its button id
     * @return the button id, or 0 for an unknown time frame
     */
    private int getTimFrameId() {
        // Returns 0 for any other value, which matches no case in setChartTimeFrame.
        int id = 0;
        switch (userTimeFrame) {
            case 15:
                id = R.id.fifteen_button;
                break;
            case 30:
                id = R.id.thirty_button;
                break;
            case 45:
                id = R.id.fortyFive_button;
                break;
            case 60:
                id = R.id.sixty_button;
                break;
        }
        return id;
    }

    /**
     * setChartTimeFrame saves the selected time frame and limits the visible range of the chart to it
     * @param id the id of the selected time frame button
     */
    private void setChartTimeFrame(int id) {
        // Each case stores the button's value and caps the visible width at the data's last x.
        // With data ending at x = 99, the 15 button gives 15; with data ending at x = 10, the 30
        // button gives 10, the cast dropping any fraction. An unmatched id changes neither field,
        // so the previous timeFrame is reused and the current userTimeFrame is written back.
        switch (id) {
            case R.id.fifteen_button:
                userTimeFrame = 15;
                if (chart.getLineData().getXMax() <= 15) {
                    timeFrame = (int) chart.getLineData().getXMax();
                } else {
                    timeFrame = 15;
                }
                break;
            case R.id.thirty_button:
                userTimeFrame = 30;
                if (chart.getLineData().getXMax() <= 30) {
                    timeFrame = (int) chart.getLineData().getXMax();
                } else {
                    timeFrame = 30;
                }
                break;
            case R.id.fortyFive_button:
                userTimeFrame = 45;
                if (chart.getLineData().getXMax() <= 45) {
                    timeFrame = (int) chart.getLineData().getXMax();
                } else {
                    timeFrame = 45;
                }
                break;
            case R.id.sixty_button:
                userTimeFrame = 60;
                if (chart.getLineData().getXMax() <= 60) {
                    timeFrame = (int) chart.getLineData().getXMax();
                } else {
                    timeFrame = 60;
                }
                break;
        }

        // commit writes synchronously on the calling thread, so the choice is persisted before the
        // chart redraws.
        prefEditor.putInt("heartRateTimeFrame", userTimeFrame).commit();

        // Equal min and max pin the visible width to exactly timeFrame x units, then the view
        // scrolls to the newest point.
        chart.setVisibleXRange(timeFrame, timeFrame);
        chart.moveViewToX(chart.getLineData().getXMax());
        chart.invalidate();
    }
}
