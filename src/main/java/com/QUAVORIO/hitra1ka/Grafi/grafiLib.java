/*
 * Configures the MPAndroidChart charts used for survey results and builds the list of answer
 * options shown with them. vrniChart creates the initial bar chart. The three setup methods style
 * a chart, attach a MyChartGestureListener so that taps switch the chart type, and fill in data
 * only when the total is positive. The palette from barve goes both to the chart data sets and to
 * the options list adapter, and MyChartGestureListener.changeChart calls back into the setup
 * methods, LayParChart and setSpinnerGrafListener when it replaces a chart.
 */
package com.QUAVORIO.hitra1ka.Grafi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.QUAVORIO.hitra1ka.Adapters.RezultatiVprasanjeSimpleAdapter;
import com.QUAVORIO.hitra1ka.Components.MyValueFormatter;
import com.QUAVORIO.hitra1ka.Components.MyYAxisValueFormatter;
import com.QUAVORIO.hitra1ka.Components.NonScrollListView;
import com.QUAVORIO.hitra1ka.R;
import com.QUAVORIO.hitra1ka.rezultati;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class grafiLib {

    /**
     * Builds the palette fresh on each call in a fixed order: seven hex colours first, then
     * several ColorTemplate sets, and finally holo blue. Because the order is fixed, the n-th
     * value in a data set gets the same colour on every chart.
     */
    public static ArrayList<Integer> barve(){
        ArrayList<Integer> barve = new ArrayList<>();

        for(String barva : new String[] {"#4f81bd", "#c0504d", "#9bbb59", "#8064a2",
                "#4bacc6", "#f79646", "#92a9cf"})
            barve.add(Color.parseColor(barva));

        for(int c: ColorTemplate.PASTEL_COLORS)
            barve.add(c);

        for(int c: ColorTemplate.COLORFUL_COLORS)
            barve.add(c);

        for(int c: ColorTemplate.JOYFUL_COLORS)
            barve.add(c);

        for(int c: ColorTemplate.VORDIPLOM_COLORS)
            barve.add(c);

        for(int c: ColorTemplate.LIBERTY_COLORS)
            barve.add(c);

        barve.add(ColorTemplate.getHoloBlue());

        return  barve;
    }

    public static void nastavitvePite(final Context ctx, PieChart mChart, int[] yVals,
                             ArrayList<String> xVals, int sum, boolean dummyPiChart, Spinner spinner){

        // With percent values on, each slice shows its share of the total. For example, yVals
        // {3,1} are labelled 75% and 25% through the PercentFormatter set in setPieData.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(2, 2, 2, 2);
        mChart.setNoDataText(ctx.getResources().getString(R.string.grafNiPodatkov));

        mChart.setDragDecelerationFrictionCoef(0.95f);

        //ob dotiku grafa zamenja vrsto grafa
        mChart.setOnChartGestureListener(new MyChartGestureListener(ctx, mChart, spinner));

        // dummyPiChart selects the ring variant: a transparent hole of radius 50 with a
        // translucent white circle out to 55, both in percent of the pie radius.
        if(!dummyPiChart) {
            mChart.setDrawHoleEnabled(false);
        }
        else {
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColorTransparent(true);
            mChart.setTransparentCircleColor(Color.WHITE);
            mChart.setTransparentCircleAlpha(110);
            mChart.setHoleRadius(50f);
            mChart.setTransparentCircleRadius(55f);
        }

        mChart.setRotationEnabled(false);

        // With a zero total no data is set, so the chart shows the no-data text instead of empty
        // slices; the two bar setups follow the same rule.
        if(sum > 0) {
            setPieData(mChart, yVals, xVals, sum);
        }

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.getLegend().setEnabled(false);
    }

    public static void nastavitveStolpcev(final Context ctx, BarChart mChart, int[] yVals, ArrayList<String> xVals, int sum, Spinner spinner) {

        mChart.setOnChartGestureListener(new MyChartGestureListener(ctx, mChart, spinner));

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(99);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(rezultati.typeface);
        xAxis.setDrawGridLines(false);

        xAxis.setSpaceBetweenLabels(2);

        // The largest count, capped at 10, becomes the number of y-axis labels. For example,
        // {2,7,4} gives 7 labels and {25,3} gives 10.
        int maximum = getMaxLables(yVals);

        Typeface typeface = rezultati.typeface;
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(maximum, false);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);

        // When every count is 0 or 1, the left axis draws neither labels nor grid lines.
        if(maximum < 2) {
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
        }

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(maximum, false);
        rightAxis.setValueFormatter(new MyYAxisValueFormatter());
        rightAxis.setSpaceTop(15f);

        if(maximum < 2)
            rightAxis.setDrawLabels(false);

        mChart.getLegend().setEnabled(false);

        if(sum > 0) {
            setBarData(mChart, yVals, xVals, sum);
        }

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    public static void nastavitveHorizontal(final Context ctx, HorizontalBarChart mChart, int[] yVals, ArrayList<String> xVals, int sum, Spinner spinner) {

        mChart.setOnChartGestureListener(new MyChartGestureListener(ctx, mChart, spinner));

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(99);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        // In the horizontal chart the category axis is switched off entirely, so only the value
        // axes are drawn.
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        Typeface typeface = rezultati.typeface;

        int maximum = getMaxLables(yVals);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.3f);
        leftAxis.setLabelCount(maximum, false);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        if(maximum < 2) {
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
        }

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(maximum, false);
        rightAxis.setValueFormatter(new MyYAxisValueFormatter());

        if(maximum < 2) {
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
        }

        mChart.getLegend().setEnabled(false);

        if(sum > 0) {
            setBarData(mChart, yVals, xVals, sum);
        }

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    private static void setPieData(PieChart mPieChart, int[] yyVals, ArrayList<String> xVals, int sum) {

        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Each value becomes an entry whose x index is its array position, matching xVals by
        // index. The data-set label carries the total, for example "Sum = 10".
        for (int i = 0; i < yyVals.length; i++)
            yVals1.add(new Entry(yyVals[i], i));

        PieDataSet dataSet = new PieDataSet(yVals1, "Sum = " + sum);
        dataSet.setSliceSpace(2f);
        // A selection shift of 0 keeps a tapped slice from moving outward, and
        // highlightValues(null) clears any highlight before the redraw.
        dataSet.setSelectionShift(0f);
        dataSet.setColors(grafiLib.barve());

        PieData data = new PieData(xVals, dataSet);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(rezultati.typeface);

        mPieChart.setData(data);
        mPieChart.highlightValues(null);

        mPieChart.invalidate();
    }

    private static void setBarData(BarChart mBarChart, int[] yVals, ArrayList<String> xVals, int sum){

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        for (int i = 0; i < yVals.length; i++)
            yVals1.add(new BarEntry(yVals[i], i));

        BarDataSet set1 = new BarDataSet(yVals1, "Sum = " + sum);
        // Bars take 65% of each slot, leaving 35% as the gap between neighbouring bars.
        set1.setBarSpacePercent(35f);
        set1.setColors(grafiLib.barve());
        set1.setValueFormatter(new MyValueFormatter());

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(rezultati.typeface);

        mBarChart.setData(data);
    }

    public static NonScrollListView createSeznamVprasanja(Context ctx, List<HashMap<String, String>> listOptions){

        NonScrollListView vprasanja = new NonScrollListView(ctx);

        // For each option map, the values under these three keys are bound to the matching view
        // ids in list_item_rezultati_vprasanje.
        String[] from = new String[] {"rli_naslov", "rli_rfrekvenca", "rli_frekvenca"};
        int[] to = new int[] {R.id.rli_naslov, R.id.rli_rfrekvenca, R.id.rli_frekvenca};

        // The empty header and footer views are added before setAdapter, which ListView requires
        // for header views on older platform levels.
        vprasanja.addHeaderView(new View(ctx));
        vprasanja.addFooterView(new View(ctx));
        vprasanja.setAdapter(new RezultatiVprasanjeSimpleAdapter(ctx,
                listOptions, R.layout.list_item_rezultati_vprasanje, from, to, grafiLib.barve()));

        // A transparent selector and no focus make the list display-only inside its scrolling
        // parent.
        vprasanja.setSelector(android.R.color.transparent);
        vprasanja.setVerticalScrollBarEnabled(false);
        vprasanja.setFocusable(false);

        return vprasanja;
    }

    /**
     * Returns the largest value clamped to 0..10. An empty array, or one with no value above zero,
     * gives 0, and the callers then hide the axis labels.
     */
    private static int getMaxLables(int[] yVals){
        int maximum = 0;
        for(int y : yVals)
            if(y > maximum)
                maximum = y;

        if(maximum > 10)
            maximum = 10;

        return maximum;
    }

    public static LinearLayout.LayoutParams LayParChart(Context ctx){

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        float xdpi = dm.xdpi;
        // Height is 300 scaled by the horizontal physical dpi rather than the density bucket. For
        // example, xdpi 320 gives 320 / 160 * 300 = 600 px.
        int height = Math.round(xdpi / DisplayMetrics.DENSITY_DEFAULT * 300);

        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    }

    public static Chart vrniChart(Context ctx, int stVrednosti, int[] yVals, ArrayList<String> xVals, int sum, Spinner spinner){

        BarChart barChart = new BarChart(ctx);
        barChart.setLayoutParams(grafiLib.LayParChart(ctx));

        // Tag 1 marks a vertical bar chart, the form MyChartGestureListener pairs with spinner
        // position 0; a tap moves it on to horizontal bars.
        barChart.setTag(1);

        nastavitveStolpcev(ctx, barChart, yVals, xVals, sum, spinner);

        return barChart;
    }

    /**
     * Binds the spinner to one specific chart. changeChart rebinds it after each switch, so
     * selections act on the chart currently shown.
     */
    public static void setSpinnerGrafListener(final Context ctx, final Spinner spinner, final Chart chartAt){

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                MyChartGestureListener.changeChart(ctx, chartAt, position, spinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
