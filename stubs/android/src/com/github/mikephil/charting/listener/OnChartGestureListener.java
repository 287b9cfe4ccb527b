// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Gesture callbacks of a chart. The stand-in charts call onChartGestureStart/End and onChartSingleTapped. */
public interface OnChartGestureListener {
    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);
    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);
    void onChartLongPressed(MotionEvent me);
    void onChartDoubleTapped(MotionEvent me);
    /** me is null when the tap came from performClick() rather than a touch. */
    void onChartSingleTapped(MotionEvent me);
    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
    void onChartScale(MotionEvent me, float scaleX, float scaleY);
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
