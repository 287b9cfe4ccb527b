// Stand-in for the outside chart library com.github.mikephil.charting, written from the app's calls only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Slices of the first data set, clockwise from the top, in its colours, each labelled with its
 * formatted value (its percentage of the total when percent values are on). With the hole on it
 * is a ring (hole radius in percent of the radius) with a translucent band out to the
 * transparent-circle radius. The slice space is a gap in degrees.
 */
public class PieChart extends Chart {
    private boolean usePercentValues, drawHole = true, holeTransparent, rotationEnabled = true;
    private int transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private float holeRadius = 50f, transparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean on) { usePercentValues = on; }
    public void setDrawHoleEnabled(boolean on) { drawHole = on; }
    public void setHoleColorTransparent(boolean on) { holeTransparent = on; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setRotationEnabled(boolean on) { rotationEnabled = on; }

    @Override
    protected void drawData(Canvas c, RectF area) {
        DataSet set = mData.getDataSetByIndex(0);
        List<Entry> entries = set.getYVals();
        float sum = 0;
        int nonZero = 0;
        for (Entry e : entries) {
            sum += Math.abs(e.getVal());
            if (e.getVal() != 0) nonZero++;
        }
        if (sum <= 0) return;
        float r = Math.min(area.width(), area.height()) / 2, cx = area.centerX(), cy = area.centerY();
        float inner = drawHole ? r * holeRadius / 100f : 0;
        float gap = set instanceof PieDataSet && nonZero > 1 ? ((PieDataSet) set).getSliceSpace() : 0;
        float mid = inner > 0 ? (r + inner) / 2 : r;
        RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStrokeWidth(r - inner);

        float angle = 270;
        float[] midAngles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f;
            midAngles[i] = angle + sweep / 2;
            paint.setColor(set.getColor(i));
            paint.setStyle(inner > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
            float g = Math.min(gap, sweep);
            if (sweep > 0) c.drawArc(oval, angle + g / 2, sweep - g, inner <= 0, paint);
            angle += sweep;
        }
        if (drawHole && !holeTransparent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            c.drawCircle(cx, cy, inner, paint);
        }
        if (drawHole && transparentCircleRadius > holeRadius) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            paint.setStrokeWidth(r * (transparentCircleRadius - holeRadius) / 100f);
            c.drawCircle(cx, cy, r * (transparentCircleRadius + holeRadius) / 200f, paint);
        }

        valuePaint(set);
        float labelR = inner > 0 ? mid : r * 0.65f;
        for (int i = 0; i < entries.size(); i++) {
            float v = entries.get(i).getVal();
            if (v == 0) continue;
            double a = Math.toRadians(midAngles[i]);
            String text = set.formatValue(usePercentValues ? Math.abs(v) / sum * 100f : v);
            c.drawText(text, cx + (float) (labelR * Math.cos(a)), cy + (float) (labelR * Math.sin(a)) + paint.getTextSize() / 3, paint);
        }
    }
}
