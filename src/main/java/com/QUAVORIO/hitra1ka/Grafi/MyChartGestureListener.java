/*
 * Switches a results chart between four forms: vertical bars, horizontal bars, pie with a hole and
 * plain pie. A single tap cycles to the next form based on the chart's integer tag. A spinner
 * selection, routed here through grafiLib.setSpinnerGrafListener, jumps straight to the chosen
 * form. Each switch builds a new chart from the old chart's first data set, inserts it into the
 * same parent layout and hides the old one, while the spinner is kept in step and rebound to the
 * new chart.
 */
package com.QUAVORIO.hitra1ka.Grafi;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;

public class MyChartGestureListener implements OnChartGestureListener {

    private final Context ctx;
    private final Chart mChart;
    private final Spinner spinner;

    public MyChartGestureListener(Context ctx, Chart mChart, Spinner spinner){

        this.ctx = ctx;
        this.mChart = mChart;
        this.spinner = spinner;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) { }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) { }

    @Override
    public void onChartDoubleTapped(MotionEvent me) { }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

        // Position -1 means no spinner choice, so the next form comes from the tag cycle 1 to 3 to
        // 0 to 4 and back to 1.
        changeChart(ctx, mChart, -1, spinner);
    }

    public static void changeChart(Context ctx, Chart chart, int spinnerPosition, Spinner spinner){

        Chart novChart = null;
        // A null chart, or one without data, is left as it is.
        if(!(chart == null || chart.isEmpty())) {

            ChartData chartData = chart.getData();
            DataSet dataSet = chartData.getDataSetByIndex(0);

            // Values are read back by x index and truncated to int. For example, entries 2.0, 5.0
            // and 3.0 give yVals {2,5,3} and sum 10, which the setup methods use for the data-set
            // label and to decide whether to set data at all.
            int[] yVals = new int[dataSet.getYVals().size()];
            for(int i = 0; i < dataSet.getYVals().size(); i++){
                yVals[i] = (int) dataSet.getYValForXIndex(i);
            }

            int sum = 0;
            for (int y_value : yVals) {
                sum += y_value;
            }

            int chartTag = (int)chart.getTag();
            LinearLayout kartica = (LinearLayout)chart.getParent();
            // Spinner positions map to forms as 0 to bars (tag 1), 1 to horizontal bars (tag 3), 2
            // to pie with hole (tag 0) and 3 to plain pie (tag 4).
            if( (spinnerPosition == -1 && chartTag == 4) || spinnerPosition == 0 ) { //stolpci
                novChart = new BarChart(ctx);
                grafiLib.nastavitveStolpcev(ctx, (BarChart) novChart, yVals, new ArrayList<>(chartData.getXVals()), sum, spinner);
                novChart.setTag(1);
                if(spinner != null) {
                    // The listener is detached before setSelection so that the programmatic
                    // selection does not call changeChart again. It is then reattached, bound to
                    // the new chart.
                    spinner.setOnItemSelectedListener(null);
                    spinner.setSelection(0, true);
                    grafiLib.setSpinnerGrafListener(ctx, spinner, novChart);
                }
            }
            else if( (spinnerPosition == -1 && chartTag == 1) || spinnerPosition == 1 ) { //ležeči stolpci
                novChart = new HorizontalBarChart(ctx);
                grafiLib.nastavitveHorizontal(ctx, (HorizontalBarChart) novChart, yVals, new ArrayList<>(chartData.getXVals()), sum, spinner);
                novChart.setTag(3);
                if(spinner != null) {
                    spinner.setOnItemSelectedListener(null);
                    spinner.setSelection(1, true);
                    grafiLib.setSpinnerGrafListener(ctx, spinner, novChart);
                }
            }
            else if( (spinnerPosition == -1 && chartTag == 0) || spinnerPosition == 3) {
                novChart = new PieChart(ctx);
                grafiLib.nastavitvePite(ctx, (PieChart) novChart,  yVals, new ArrayList<>(chartData.getXVals()), sum, false, spinner);
                novChart.setTag(4);
                if(spinner != null) {
                    spinner.setOnItemSelectedListener(null);
                    spinner.setSelection(3, true);
                    grafiLib.setSpinnerGrafListener(ctx, spinner, novChart);
                }
            }
            else if( (spinnerPosition == -1 && chartTag == 3) || spinnerPosition == 2 ) {
                novChart = new PieChart(ctx);
                grafiLib.nastavitvePite(ctx, (PieChart) novChart, yVals, new ArrayList<>(chartData.getXVals()), sum, true, spinner);
                novChart.setTag(0);
                if(spinner != null) {
                    spinner.setOnItemSelectedListener(null);
                    spinner.setSelection(2, true);
                    grafiLib.setSpinnerGrafListener(ctx, spinner, novChart);
                }
            }

            if(novChart != null) {
                novChart.setLayoutParams(grafiLib.LayParChart(ctx));
                // The new chart goes in at index 1 of the card, pushing the hidden earlier charts
                // down. Whenever the card then exceeds six children, the child at index 3 is
                // removed, so repeated switching does not keep growing the layout.
                kartica.addView(novChart, 1);
                chart.setVisibility(View.GONE);
                if(kartica.getChildCount() > 6) {
                    kartica.removeViewAt(3);
                }
            }
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) { }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) { }
}
