// Stand-in for MPAndroidChart 3.0.x (not served by any registry): read access to a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    float getXMin();
    float getXMax();
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    YAxis.AxisDependency getAxisDependency();
    boolean isDrawValuesEnabled();
    int getValueTextColor();
    float getValueTextSize();
}
