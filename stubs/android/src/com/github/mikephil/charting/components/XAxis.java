// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.components;

/** The category axis: where its labels go and how many labels may be skipped between shown ones. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) { position = pos; }
    public XAxisPosition getPosition() { return position; }
    public void setSpaceBetweenLabels(int characters) { spaceBetweenLabels = characters; }
    public int getSpaceBetweenLabels() { return spaceBetweenLabels; }
}
