/*
 * Plots three series over time in one line chart. Each addData call appends elements 1, 2 and 3 of
 * an integer list to the cun, guan and chi series, all at the given time in seconds. init inflates
 * the layout, styles the axes and binds the three entry lists to data sets once. addData then
 * grows those same lists and has the chart recompute and redraw. The x axis is fixed at 0 to 100,
 * and the left axis starts at 0 to 200 and is raised only when a sample exceeds 300.
 */
package com.lanrinex.tyusbsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class RealTimeAmpGraphView extends RelativeLayout {

    private LineChart chart;
    /**
     * Entry lists owned by this view: init binds them to the three data sets and addData appends
     * to them, and nothing here ever clears them.
     */
    private ArrayList<Entry> cunValues;
    private ArrayList<Entry> chiValues;
    private ArrayList<Entry> guanValues;

    public RealTimeAmpGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as children of this RelativeLayout, so
        // the findViewById call below searches inside it.
        View view = inflater.inflate(R.layout.realtime_amp_graph_view, this);
        cunValues = new ArrayList<>();
        guanValues = new ArrayList<>();
        chiValues = new ArrayList<>();
        chart = view.findViewById(R.id.lineChart);
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling, disable dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Runs a 1500 ms animation along the x axis when the chart is first drawn.
        chart.animateX(1500);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setTextColor(Color.parseColor("#555555"));
        // The x range is fixed at 0 to 100 seconds; granularity 25 with five labels gives ticks at
        // 0, 25, 50, 75 and 100, so points with later times fall outside it.
        xAxis.setAxisMaximum(100);
        xAxis.setAxisMinimum(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#f6f6f6"));
        xAxis.setAxisLineWidth(2f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(5);
        xAxis.setGranularity(25f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(10f);
        leftAxis.setTypeface(Typeface.DEFAULT_BOLD);
        leftAxis.setTextColor(Color.parseColor("#555555"));
        // The y range starts at 0 to 200 with labels every 50; addData may change the maximum.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(2f);
        leftAxis.setGridColor(Color.parseColor("#f6f6f6"));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setLabelCount(5);
        leftAxis.setGranularity(50);

        // Each data set wraps one of the entry lists, and all three use the left axis because the
        // right one is disabled.
        LineDataSet cunLineDataSet = new LineDataSet(cunValues, "cun");
        cunLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        cunLineDataSet.setColor(Color.parseColor("#4f81bd"));
        cunLineDataSet.setCircleColor(Color.parseColor("#4f81bd"));
        cunLineDataSet.setLineWidth(2f);
        cunLineDataSet.setCircleRadius(3f);
        cunLineDataSet.setFillAlpha(65);
        cunLineDataSet.setFillColor(Color.parseColor("#4f81bd"));
        cunLineDataSet.setDrawCircleHole(false);

        LineDataSet guanLineDataSet = new LineDataSet(guanValues, "guan");
        guanLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        guanLineDataSet.setColor(Color.parseColor("#c0504d"));
        guanLineDataSet.setCircleColor(Color.parseColor("#c0504d"));
        guanLineDataSet.setLineWidth(2f);
        guanLineDataSet.setCircleRadius(3f);
        guanLineDataSet.setFillAlpha(65);
        guanLineDataSet.setFillColor(Color.parseColor("#c0504d"));
        guanLineDataSet.setDrawCircleHole(false);

        LineDataSet chiLineDataSet = new LineDataSet(chiValues, "chi");
        chiLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        chiLineDataSet.setColor(Color.parseColor("#9bbb5a"));
        chiLineDataSet.setCircleColor(Color.parseColor("#9bbb5a"));
        chiLineDataSet.setLineWidth(2f);
        chiLineDataSet.setCircleRadius(3f);
        chiLineDataSet.setFillAlpha(65);
        // Unlike the other two sets, this fill colour has its alpha set to 200 of 255 through
        // ColorTemplate.
        chiLineDataSet.setFillColor(ColorTemplate.colorWithAlpha(Color.parseColor("#9bbb5a"), 200));
        chiLineDataSet.setDrawCircleHole(false);

        LineData lineData = new LineData(cunLineDataSet, guanLineDataSet, chiLineDataSet);
        lineData.setValueTextColor(Color.WHITE);
        // A value text size of 0 keeps per-point value labels from showing.
        lineData.setValueTextSize(0f);

        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Element 0 of indexArray is not read; elements 1, 2 and 3 become the y values of cun, guan
     * and chi, all at x = timeSeconds. For example, [n, 80, 95, 110] at 12.5 s adds (12.5, 80),
     * (12.5, 95) and (12.5, 110).
     */
    public void addData(List<Integer> indexArray, float timeSeconds) {
        // A list shorter than four would make get(3) fail, and -1 is what
        // RealTimeMeasureView.getNowTime returns before its countdown starts, so such calls add
        // nothing.
        if (indexArray.size() < 4 || timeSeconds == -1) {
            return;
        }

        cunValues.add(new Entry(timeSeconds, indexArray.get(1)));
        guanValues.add(new Entry(timeSeconds, indexArray.get(2)));
        chiValues.add(new Entry(timeSeconds, indexArray.get(3)));

        // The sets are fetched by positions 0, 1 and 2, matching the order passed to LineData in
        // init; both notify calls are needed so the cached minimums, maximums and counts of the
        // data and the chart include the new entries.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet)chart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet)chart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet)chart.getData().getDataSetByIndex(2);
            set1.setValues(cunValues);
            set2.setValues(guanValues);
            set3.setValues(chiValues);

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }

        // The left maximum changes only when a value exceeds 300, and it then becomes the largest
        // of the three current values: 120, 350, 280 gives 350, and a later 150, 320, 100 sets it
        // to 320.
        if (indexArray.get(1) > 300 || indexArray.get(2) > 300 || indexArray.get(3) > 300) {
            int maxCun = (indexArray.get(1) > indexArray.get(2) ? indexArray.get(1) : indexArray.get(2));
            maxCun = (maxCun > indexArray.get(3) ? maxCun : indexArray.get(3));
            chart.getAxisLeft().setAxisMaximum(maxCun);
        }

        // Schedules a redraw; like the other chart calls here, this must run on the UI thread.
        chart.invalidate();
    }
}
