// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

import java.util.List;

/** Pie slices; sliceSpace is the gap between slices, selectionShift is kept but unused. */
public class PieDataSet extends DataSet {
    private float sliceSpace;
    private float selectionShift = 12f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float space) { sliceSpace = space; }
    public float getSliceSpace() { return sliceSpace; }
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public float getSelectionShift() { return selectionShift; }
}
