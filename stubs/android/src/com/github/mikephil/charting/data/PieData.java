// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Data for pie charts: one data set. */
public class PieData extends ChartData {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet == null ? Collections.<PieDataSet>emptyList() : Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() { return (PieDataSet) getDataSetByIndex(0); }
}
