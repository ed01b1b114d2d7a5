/* Stand-in for MPAndroidChart (com.github.mikephil.charting, the 3.1 API as this app calls it), not the
 * library itself: charts keep the data and settings they are given and draw little. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** How the line runs between the points. */
    public enum Mode { HORIZONTAL_BEZIER }

    /**
     * Starts null in this stub; in MPAndroidChart a set's mode starts as LINEAR.
     */
    private Mode mode;
    private float lineWidth = 1f, circleRadius = 4f, circleHoleRadius = 2f;
    private boolean drawCircles = true, drawCircleHole = true, drawFilled;
    private boolean drawHorizontalHighlightIndicator = true, drawVerticalHighlightIndicator = true;
    private int circleColor = Color.rgb(140, 234, 255), circleHoleColor = Color.WHITE, fillColor;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        // Stored as given here, unlike MPAndroidChart, which clamps the width to between 0 and 10
        // and converts it from dp to pixels.
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }
}
