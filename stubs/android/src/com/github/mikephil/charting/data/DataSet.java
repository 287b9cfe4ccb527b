// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A labelled list of entries with its colours and value-label settings. */
public class DataSet {
    private final List<Entry> yVals = new ArrayList<>();
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(0xFF8CEAFF));
    private ValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;

    public DataSet(List<? extends Entry> yVals, String label) {
        if (yVals != null) this.yVals.addAll(yVals);
        this.label = label;
    }

    public List<Entry> getYVals() { return yVals; }
    public int getEntryCount() { return yVals.size(); }
    public String getLabel() { return label; }

    /** The value of the first entry at xIndex, or NaN when there is none. */
    public float getYValForXIndex(int xIndex) {
        for (Entry e : yVals)
            if (e.getXIndex() == xIndex) return e.getVal();
        return Float.NaN;
    }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) this.colors = new ArrayList<>(colors);
    }
    public List<Integer> getColors() { return colors; }
    /** Colours repeat from the first once the list runs out. */
    public int getColor(int index) { return colors.get(index % colors.size()); }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTypeface(Typeface tf) { valueTypeface = tf; }
    public Typeface getValueTypeface() { return valueTypeface; }

    /** The label for a value: the formatter's text, or the value with no decimals. */
    public String formatValue(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
