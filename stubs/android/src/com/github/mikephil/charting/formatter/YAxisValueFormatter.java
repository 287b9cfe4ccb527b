// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.formatter;

/** Turns a value on a y axis into its label. */
public interface YAxisValueFormatter {
    String getFormattedValue(float value);
}
