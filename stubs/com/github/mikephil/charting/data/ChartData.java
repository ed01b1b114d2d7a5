/* Stand-in for MPAndroidChart (com.github.mikephil.charting, the 3.1 API as this app calls it), not the
 * library itself: charts keep the data and settings they are given and draw little. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * The data sets of a chart and their joint range. Without entries the minimums stay at
 * Float.MAX_VALUE and the maximums at -Float.MAX_VALUE.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;
    private float xMin, xMax, leftMin, leftMax, rightMin, rightMax;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Works the range out again from the data sets. */
    public void notifyDataChanged() {
        xMin = leftMin = rightMin = Float.MAX_VALUE;
        xMax = leftMax = rightMax = -Float.MAX_VALUE;
        for (T set : getDataSets()) {
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            } else {
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** The lowest y of the sets on one axis; an axis without sets takes the other's. */
    public float getYMin(YAxis.AxisDependency axis) {
        return onLeft(axis) ? leftMin : rightMin;
    }

    /** The highest y of the sets on one axis; an axis without sets takes the other's. */
    public float getYMax(YAxis.AxisDependency axis) {
        return onLeft(axis) ? leftMax : rightMax;
    }

    private boolean onLeft(YAxis.AxisDependency axis) {
        boolean rightHasSets = rightMin != Float.MAX_VALUE;
        return axis == YAxis.AxisDependency.LEFT ? leftMin != Float.MAX_VALUE || !rightHasSets : !rightHasSets;
    }
}
