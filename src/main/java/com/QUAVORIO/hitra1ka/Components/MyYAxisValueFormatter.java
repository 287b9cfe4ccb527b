package com.QUAVORIO.hitra1ka.Components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Labels the y axis with counts as whole numbers, e.g. 4.0 gives "4".
 */
public class MyYAxisValueFormatter implements YAxisValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
