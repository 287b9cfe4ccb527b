// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.components;

/** The legend; the stand-in charts never draw one. */
public class Legend extends ComponentBase {
}
