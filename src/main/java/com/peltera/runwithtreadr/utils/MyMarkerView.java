package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.widget.TextView;

import com.peltera.runwithtreadr.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker shown over the touched point of a chart (steps, distance, calories, heart rate). It shows
 * the point's value, whole numbers without decimals and others with up to two.
 */
public class MyMarkerView extends MarkerView {
    private final String TAG = "MyMarkerView";
    private TextView contentTextView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentTextView = findViewById(R.id.markerContent_textView);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        contentTextView.setText(Utils.getFormatedNumber(Utils.roundNumber(e.getY(), 2)));
        super.refreshContent(e, highlight);
    }

    // Centred above the point
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
