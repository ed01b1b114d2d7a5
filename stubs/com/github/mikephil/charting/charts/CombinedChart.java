/* Stand-in for MPAndroidChart (com.github.mikephil.charting, the 3.1 API as this app calls it), not the
 * library itself: charts keep the data and settings they are given and draw little. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class CombinedChart extends Chart<CombinedData> implements LineDataProvider {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line part of the data, or null. */
    @Override
    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    /** The bar part of the data, or null. */
    public BarData getBarData() {
        return data == null ? null : data.getBarData();
    }
}
