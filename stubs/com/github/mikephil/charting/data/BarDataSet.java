// Stand-in for MPAndroidChart 3.0.x (not served by any registry): a bar series' entries and style settings, kept as given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }
}
