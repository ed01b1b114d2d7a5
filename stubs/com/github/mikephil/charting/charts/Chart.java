/* Stand-in for MPAndroidChart (com.github.mikephil.charting, the 3.1 API as this app calls it), not the
 * library itself: charts keep the data and settings they are given and draw little. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A chart view. It draws no data; a touch selects the entry nearest to the touched x value (the
 * listener hears of it, the marker shows it at the touch point).
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected T data;
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    private int noDataTextColor;
    private boolean scaleEnabled = true, dragEnabled = true;
    private final float[] viewPortOffsets = new float[4];
    /** Width of the shown x window (NaN: all of it) and its wished left edge. */
    private float visibleXRange = Float.NaN, viewX = -Float.MAX_VALUE;
    private Entry selected;
    private float selectedPx, selectedPy;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(T data) {
        this.data = data;
        selected = null;
        notifyDataSetChanged();
    }

    /** Drops the data; the chart is empty until the next setData. */
    public void clearValues() {
        data = null;
        selected = null;
        invalidate();
    }

    /** Fits the axes that have no set minimum or maximum to the data. */
    public void notifyDataSetChanged() {
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
            axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
        }
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets[0] = left;
        viewPortOffsets[1] = top;
        viewPortOffsets[2] = right;
        viewPortOffsets[3] = bottom;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRange = maxXRange;
    }

    /** Scrolls the shown window so that it starts at xValue, as far as the x axis allows. */
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            select(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected != null && marker != null) {
            marker.draw(canvas, selectedPx, selectedPy);
        }
    }

    private void select(float px, float py) {
        Entry nearest = null;
        int dataSetIndex = -1;
        if (data != null) {
            float x = xValueAt(px);
            List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                    Entry e = sets.get(s).getEntryForIndex(i);
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                        dataSetIndex = s;
                    }
                }
            }
        }
        selected = nearest;
        selectedPx = px;
        selectedPy = py;
        if (nearest == null) {
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(nearest.getX(), nearest.getY(), dataSetIndex);
            if (marker != null) {
                marker.refreshContent(nearest, highlight);
            }
            if (selectionListener != null) {
                selectionListener.onValueSelected(nearest, highlight);
            }
        }
        invalidate();
    }

    /** The x value under a pixel column of the content area. */
    private float xValueAt(float px) {
        float min = xAxis.getAxisMinimum(), range = xAxis.getAxisMaximum() - min;
        float shown = Float.isNaN(visibleXRange) ? range : Math.min(visibleXRange, range);
        float left = Math.max(min, Math.min(viewX, min + range - shown));
        float width = getWidth() - viewPortOffsets[0] - viewPortOffsets[2];
        return width > 0 ? left + (px - viewPortOffsets[0]) / width * shown : left;
    }
}
