package com.QUAVORIO.hitra1ka.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager: one TextView per page title in a horizontally scrolling strip. A tap on a
 * tab selects its page; the selected tab is marked with an underline and text in the indicator
 * colour, and the marking follows the pager as it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int UNSELECTED_TEXT_COLOR = Color.GRAY;

    private final TabStrip tabStrip;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the selected-tab marking, used in turn by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        selectTab(viewPager != null ? viewPager.getCurrentItem() : 0);
        tabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter; call again after setting a new adapter.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageChangeListener);

        PagerAdapter adapter = pager.getAdapter();
        int padH = dp(16), padV = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padH, padV, padH, padV);

            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        tabStrip.onPageScrolled(position, 0f);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? tabStrip.colorAt(position) : UNSELECTED_TEXT_COLOR);
        }
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls the strip so the selected tab is centred when the tabs are wider than the screen.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs; draws the underline below the selected tab, moved along while the pager is
     * between two pages.
     */
    private class TabStrip extends LinearLayout {
        int[] colors = new int[]{Color.BLUE};
        int position;
        float offset;
        final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        int colorAt(int page) {
            return colors.length > 0 ? colors[Math.abs(page) % colors.length] : Color.BLUE;
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorAt(position));
            canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), paint);
        }
    }
}
