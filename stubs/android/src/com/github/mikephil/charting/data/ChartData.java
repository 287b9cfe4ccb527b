// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets of a chart. Value-label setters apply to every data set. */
public class ChartData {
    private final List<String> xVals = new ArrayList<>();
    private final List<DataSet> dataSets = new ArrayList<>();

    public ChartData(List<String> xVals, List<? extends DataSet> dataSets) {
        if (xVals != null) this.xVals.addAll(xVals);
        if (dataSets != null) this.dataSets.addAll(dataSets);
    }

    public List<String> getXVals() { return xVals; }
    public int getXValCount() { return xVals.size(); }
    public List<DataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }

    /** The data set at index, or null when there is none. */
    public DataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** The number of entries over all data sets. */
    public int getYValCount() {
        int n = 0;
        for (DataSet s : dataSets) n += s.getEntryCount();
        return n;
    }

    public void setValueFormatter(ValueFormatter f) { for (DataSet s : dataSets) s.setValueFormatter(f); }
    public void setValueTextSize(float size) { for (DataSet s : dataSets) s.setValueTextSize(size); }
    public void setValueTextColor(int color) { for (DataSet s : dataSets) s.setValueTextColor(color); }
    public void setValueTypeface(Typeface tf) { for (DataSet s : dataSets) s.setValueTypeface(tf); }
}
