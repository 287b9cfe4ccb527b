// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats a percentage with one decimal and a trailing " %", e.g. 12.5 gives "12.5 %". */
public class PercentFormatter implements ValueFormatter, YAxisValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
