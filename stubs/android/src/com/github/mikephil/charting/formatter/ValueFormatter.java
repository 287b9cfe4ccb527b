// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.formatter;

/** Turns an entry's value into the label drawn at its bar or slice. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
