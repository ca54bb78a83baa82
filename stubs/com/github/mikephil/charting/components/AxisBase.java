// Stand-in for MPAndroidChart 3.0.x (not served by any registry): an axis that keeps its settings and range.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Keeps axis settings as given, and calculate is its only logic.
 */
public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    private int mGridColor = Color.GRAY, mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    protected float mGranularity = 1f, mSpaceMin, mSpaceMax;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true, mCustomAxisMin, mCustomAxisMax;
    public float mAxisMaximum, mAxisMinimum;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisLineWidth(float width) { mAxisLineWidth = width; }
    public float getAxisLineWidth() { return mAxisLineWidth; }
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public float getGranularity() { return mGranularity; }
    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }
    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; }
    public void setSpaceMin(float spaceMin) { mSpaceMin = spaceMin; }
    public float getSpaceMin() { return mSpaceMin; }
    public void setSpaceMax(float spaceMax) { mSpaceMax = spaceMax; }
    public float getSpaceMax() { return mSpaceMax; }

    /** The range from the chart data, unless set by the caller. */
    public void calculate(float dataMin, float dataMax) {
        // Equal data bounds with no spacing, such as 2 and 2, stay 2 to 2 here, whereas
        // MPAndroidChart widens such a range by one on each side, to 1 to 3.
        if (!mCustomAxisMin) mAxisMinimum = dataMin - mSpaceMin;
        if (!mCustomAxisMax) mAxisMaximum = dataMax + mSpaceMax;
    }
}
