// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.components;

/** Line, grid and label switches shared by both axes (kept; the stand-in draws labels only). */
public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;
    private float gridLineWidth = 1f;

    public void setDrawGridLines(boolean on) { drawGridLines = on; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean on) { drawAxisLine = on; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawLabels(boolean on) { drawLabels = on; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setGridLineWidth(float width) { gridLineWidth = width; }
    public float getGridLineWidth() { return gridLineWidth; }
}
