// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.utils;

/** A few fixed palettes (colours chosen for this stand-in) and the Android holo blue. */
public class ColorTemplate {
    public static final int[] PASTEL_COLORS = { 0xFFA8C8E8, 0xFFF2B8A0, 0xFFB8DDB0, 0xFFD6BCE6, 0xFFF7E09C };
    public static final int[] COLORFUL_COLORS = { 0xFFE6194B, 0xFF3CB44B, 0xFFFFB300, 0xFF4363D8, 0xFFF58231 };
    public static final int[] JOYFUL_COLORS = { 0xFFFF7F50, 0xFF40C0A0, 0xFFFFD24D, 0xFF9966CC, 0xFF66B2FF };
    public static final int[] VORDIPLOM_COLORS = { 0xFFC8E6A0, 0xFFFFF0A0, 0xFFFFD0A0, 0xFFA0D8F0, 0xFFFFB0B8 };
    public static final int[] LIBERTY_COLORS = { 0xFF2E5E8C, 0xFF6C9AB8, 0xFFB4CDE0, 0xFF7C6A9C, 0xFF4E8C7A };

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
