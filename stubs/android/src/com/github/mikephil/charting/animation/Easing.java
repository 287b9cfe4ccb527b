// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.animation;

/** Holds the easing names the app passes to animateY; the stand-in charts do not animate. */
public class Easing {
    public enum EasingOption { Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad }
}
