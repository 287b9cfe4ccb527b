// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Vertical bars, one slot per x index, in the data set colours, with value labels (while fewer
 * entries than the max visible value count) and the x labels under the bars when the x axis
 * shows labels. The room above the largest bar follows the left axis' space-top.
 */
public class BarChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    /**
     * setPinchZoom and setDrawGridBackground only store their flags, which drawData never reads,
     * so this stub neither zooms nor fills a grid background. In the chart library, pinch zoom
     * makes a two-finger gesture scale both axes together, and an enabled grid background is
     * filled behind the plot.
     */
    private boolean drawBarShadow, drawValueAboveBar = true, pinchZoom, drawGridBackground = true;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context) {
        super(context);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    /**
     * The axes here only supply spaceTop, the x labels and their typeface and spacing. This stub
     * draws no axis lines, y labels or grid lines, which the chart library draws by default.
     */
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawBarShadow(boolean on) { drawBarShadow = on; }
    public void setDrawValueAboveBar(boolean on) { drawValueAboveBar = on; }
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; }
    public void setPinchZoom(boolean on) { pinchZoom = on; }
    public void setDrawGridBackground(boolean on) { drawGridBackground = on; }

    /** True in HorizontalBarChart: slots run top to bottom and bars grow to the right. */
    protected boolean isHorizontal() { return false; }

    @Override
    protected void drawData(Canvas c, RectF area) {
        boolean horizontal = isHorizontal();
        float d = density();
        List<String> xVals = mData.getXVals();
        int slots = xVals.size();
        float max = 0, widestValue = 0;
        boolean drawValues = mData.getYValCount() < maxVisibleValueCount;
        for (DataSet set : mData.getDataSets()) {
            valuePaint(set);
            for (Entry e : set.getYVals()) {
                slots = Math.max(slots, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
                widestValue = Math.max(widestValue, paint.measureText(set.formatValue(e.getVal())));
            }
        }
        float top = max * (1 + axisLeft.getSpaceTop() / 100f);
        if (top <= 0) top = 1;

        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        paint.setTextSize(10 * d);
        paint.setTypeface(xAxis.getTypeface());
        float widestX = 0;
        for (String x : xVals) widestX = Math.max(widestX, paint.measureText(x == null ? "" : x));

        RectF plot = new RectF(area);
        if (horizontal) {
            if (xLabels) plot.left += Math.min(widestX + 6 * d, area.width() / 3);
            if (drawValues) plot.right -= widestValue + 6 * d;
        } else {
            if (xLabels) plot.bottom -= 14 * d;
            if (drawValues && drawValueAboveBar) plot.top += 14 * d;
        }
        if (plot.width() <= 0 || plot.height() <= 0) return;
        float slot = (horizontal ? plot.height() : plot.width()) / slots;
        float length = horizontal ? plot.width() : plot.height();

        int sets = mData.getDataSetCount();
        for (int s = 0; s < sets; s++) {
            DataSet set = mData.getDataSetByIndex(s);
            float space = set instanceof BarDataSet ? ((BarDataSet) set).getBarSpacePercent() / 100f : 0.15f;
            float barW = slot * (1 - space) / sets;
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float start = slot * e.getXIndex() + slot * space / 2 + barW * s;
                float len = Math.max(0, e.getVal()) / top * length;
                RectF r = horizontal
                        ? new RectF(plot.left, plot.top + start, plot.left + len, plot.top + start + barW)
                        : new RectF(plot.left + start, plot.bottom - len, plot.left + start + barW, plot.bottom);
                if (drawBarShadow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.LTGRAY);
                    c.drawRect(horizontal ? new RectF(plot.left, r.top, plot.right, r.bottom)
                            : new RectF(r.left, plot.top, r.right, plot.bottom), paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                c.drawRect(r, paint);
                if (!drawValues) continue;
                valuePaint(set);
                String text = set.formatValue(e.getVal());
                if (horizontal) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(text, r.right + 4 * d, r.centerY() + paint.getTextSize() / 3, paint);
                } else {
                    c.drawText(text, r.centerX(), drawValueAboveBar ? r.top - 4 * d : r.top + paint.getTextSize() + 2 * d, paint);
                }
            }
        }

        if (!xLabels) return;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(10 * d);
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextAlign(horizontal ? Paint.Align.RIGHT : Paint.Align.CENTER);
        float need = horizontal ? 14 * d : widestX + xAxis.getSpaceBetweenLabels() * paint.measureText("n");
        int step = Math.max(1, (int) Math.ceil(need / slot));
        for (int i = 0; i < xVals.size(); i += step) {
            String x = xVals.get(i) == null ? "" : xVals.get(i);
            if (horizontal) c.drawText(x, plot.left - 4 * d, plot.top + slot * (i + 0.5f) + 4 * d, paint);
            else c.drawText(x, plot.left + slot * (i + 0.5f), area.bottom - 3 * d, paint);
        }
    }
}
