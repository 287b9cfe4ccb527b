// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bar entries; barSpacePercent is the share of each slot left empty between bars. */
public class BarDataSet extends DataSet {
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) { barSpacePercent = percent; }
    public float getBarSpacePercent() { return barSpacePercent; }
}
