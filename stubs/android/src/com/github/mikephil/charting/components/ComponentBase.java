// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** What every chart part has: on/off and a typeface. */
public class ComponentBase {
    private boolean enabled = true;
    private Typeface typeface;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTypeface(Typeface tf) { typeface = tf; }
    public Typeface getTypeface() { return typeface; }
}
