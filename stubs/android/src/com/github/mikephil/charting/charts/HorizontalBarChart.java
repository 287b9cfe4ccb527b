// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.charts;

import android.content.Context;

/** A bar chart whose bars lie: slots run top to bottom and bars grow to the right. */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    protected boolean isHorizontal() { return true; }
}
