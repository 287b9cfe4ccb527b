// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A value axis: label count, label formatter and the room (percent) left above the largest value. */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisValueFormatter valueFormatter;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition pos) { position = pos; }
    public YAxisLabelPosition getLabelPosition() { return position; }
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
    public int getLabelCount() { return labelCount; }
    public boolean isForceLabelsEnabled() { return forceLabels; }
    public void setValueFormatter(YAxisValueFormatter f) { valueFormatter = f; }
    public YAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setSpaceTop(float percent) { spaceTop = percent; }
    public float getSpaceTop() { return spaceTop; }
}
