// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

/** One value at an x index (the position of its label in the chart data's x values). */
public class Entry {
    private float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() { return val; }
    public void setVal(float val) { this.val = val; }
    public int getXIndex() { return xIndex; }
}
