package com.QUAVORIO.hitra1ka.Components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels a bar or slice with its count as a whole number, e.g. 3.0 gives "3".
 */
public class MyValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
