package com.QUAVORIO.hitra1ka.Components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A ViewPager that swallows the IllegalArgumentException ("pointerIndex out of range") its
 * onInterceptTouchEvent can throw on multi-touch, instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("hitra1ka", "HackyViewPager onInterceptTouchEvent(): " + e);
            return false;
        }
    }
}
