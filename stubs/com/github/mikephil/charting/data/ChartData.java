// Stand-in for MPAndroidChart 3.0.x (not served by any registry): the data sets a chart is given, kept as given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recomputes the x bounds on each call instead of caching them as MPAndroidChart does, and with no
 * sets getXMin gives Float.MAX_VALUE.
 */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;

    public ChartData() { mDataSets = new ArrayList<T>(); }
    public ChartData(T... dataSets) { mDataSets = new ArrayList<T>(Arrays.asList(dataSets)); }
    public ChartData(List<T> sets) { mDataSets = sets; }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public void addDataSet(T d) { mDataSets.add(d); }
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) min = Math.min(min, set.getXMin());
        return min;
    }
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) max = Math.max(max, set.getXMax());
        return max;
    }
}
