package com.QUAVORIO.hitra1ka.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper of open answers. A swipe from left to right shows the previous answer, a swipe
 * from right to left the next one; the previous and next buttons call the same methods.
 */
public class MyViewFlipper extends ViewFlipper {

    private static final int SWIPE_MIN_DISTANCE = 60;

    private final GestureDetector gestureDetector;

    public MyViewFlipper(Context context) {
        this(context, null);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the fling that follows reaches this view.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Only a mostly horizontal swipe flips.
                if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx > 0) {
                    onLeftToRightSwipe();
                } else {
                    onRightToLeftSwipe();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void onLeftToRightSwipe() {
        if (getChildCount() > 1) {
            showPrevious();
        }
    }

    public void onRightToLeftSwipe() {
        if (getChildCount() > 1) {
            showNext();
        }
    }
}
