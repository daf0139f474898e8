/*
 * Draws live samples in three charts, each holding ten line series and ten bubble series stacked
 * in separate vertical bands. addLinePoint records a RealTimeDataItem's time in timeArray. For
 * each chart, it then reads ten values at a stride of 3 from dataArray, shifts each value into its
 * own band, and appends it, scrolling so that the newest 135 points stay visible. addBubblePoint
 * takes start and end times for each chart, looks them up in timeArray, and marks the matching
 * line points with bubbles. It relies on each timeArray position being equal to the line entry
 * index, which holds because every addLinePoint call adds one time and one entry per line.
 */
package com.lanrinex.tyusbsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RealTimeDataGraphView extends LinearLayout {

    /**
     * These three charts are found in init by id; addLinePoint picks different dataArray indices
     * for positions 0, 1 and 2, and addBubblePoint picks different indexArray elements for each
     * position.
     */
    private final CombinedChart[] charts = new CombinedChart[3];
    private final int[] colors = new int[] {
            Color.rgb(217, 102, 67), Color.rgb(20, 144, 121),
            Color.rgb(55, 99, 73), Color.rgb(102, 199, 238),
            Color.rgb(238, 105, 105), Color.rgb(39, 109, 151),
            Color.rgb(102, 142, 238), Color.rgb(177, 102, 238),
            Color.rgb(238, 110, 213), Color.rgb(0, 141, 180)
    };
    /**
     * Expected y range of one series; with intervalY at 0, each band is maxTrueY - minTrueY = 80
     * units tall.
     */
    private float minTrueY = -40f;
    private float maxTrueY = 40f;
    /**
     * Number of x points kept visible, also used to bound the time search in addBubblePoint.
     */
    private int maxX = 135;
    /**
     * Number of line sets, and of bubble sets, created per chart.
     */
    private int lineSize = 10;
    private float intervalY = 0;
    /**
     * Running extremes of every raw point seen by addLinePoint; both start at 0, so maxRealY never
     * drops below 0 and minRealY never rises above 0.
     */
    private float maxRealY = 0;
    private float minRealY = 0;

    /**
     * One list per addLinePoint call, holding the raw unshifted values in chart-then-line order,
     * 30 per call.
     */
    private List<List<Float>> chartsData = new ArrayList<>();
    private List<String> timeArray = new ArrayList<>();
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    public RealTimeDataGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.realtime_data_graph_view, this);
        this.charts[0] = view.findViewById(R.id.chart1);
        this.charts[1] = view.findViewById(R.id.chart2);
        this.charts[2] = view.findViewById(R.id.chart3);

        for (int i = 0; i < this.charts.length; i++) {
            setupChart(this.charts[i]);
        }
    }

    private void setupChart(CombinedChart chart) {
        chart.getDescription().setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // Bubbles are drawn after lines, so they sit on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.BUBBLE
        });
        chart.setBackgroundColor(Color.TRANSPARENT);

        // Fixed pixel offsets of 10 left and right and none top and bottom replace the offsets the
        // chart would otherwise compute.
        chart.setViewPortOffsets(10, 0, 10, 0);

        CombinedData linedata = new CombinedData();
        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        // Creates lineSize empty curved line sets; addLinePoint later fills them by index through
        // the chart data.
        for (int i = 0; i < lineSize; i++) {
            ArrayList<Entry> values = new ArrayList<>();
            LineDataSet lineDataSet = new LineDataSet(values, "");
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            int color= this.colors[this.colors.length -1 - i%this.colors.length];
            lineDataSet.setDrawValues(false);
            lineDataSet.setCircleColor(Color.rgb(235, 51, 32));
            lineDataSet.setCircleHoleColor(Color.rgb(235, 51, 32));
            lineDataSet.setCircleRadius(1.5f);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setColor(color);
            lineDataSet.setLineWidth(1.0f);
            sets.add(lineDataSet);
        }
        LineData d = new LineData(sets);
        linedata.setData(d);


        ArrayList<IBubbleDataSet> bubbleDataSets = new ArrayList<IBubbleDataSet>();
        // There is one bubble set per line, so bubble set j marks points on line j.
        for (int i = 0; i < lineSize; i++) {
            ArrayList<BubbleEntry> bubbles = new ArrayList<>();
            BubbleDataSet bubbleDataSet = new BubbleDataSet(bubbles, "");
            bubbleDataSet.setColor(Color.rgb(235, 51, 32));
            bubbleDataSet.setDrawValues(false);
            bubbleDataSet.setDrawIcons(false);
            bubbleDataSet.setHighlightEnabled(false);
            // With normalizing off, a bubble's size is not scaled against the largest bubble in
            // its set.
            bubbleDataSet.setNormalizeSizeEnabled(false);
            bubbleDataSets.add(bubbleDataSet);
        }
        linedata.setData(new BubbleData(bubbleDataSets));

        chart.setData(linedata);
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        chart.getAxisLeft().setSpaceTop(40);
        chart.getAxisLeft().setSpaceBottom(40);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        // The range covers every band: (40 - (-40) + 0) * 10 = 800 above 0, so band j spans from
        // 80j to 80j + 80.
        chart.getAxisLeft().setAxisMaximum((maxTrueY - minTrueY + intervalY) * lineSize);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.animateX(1000);
    }

    /**
     * Stores the time before touching any chart, then appends one point to each of the 30 lines.
     * Every line grows by exactly one entry per call, which keeps the entry indices aligned with
     * timeArray.
     */
    public void addLinePoint(RealTimeDataItem realTimeData) {
        //线段 与 时间数组
        timeArray.add(realTimeData.time);

        List<Float> columnData = new ArrayList<>();
        for (int i = 0; i < charts.length; i++) {
            CombinedChart chart = charts[i];
            CombinedData data = chart.getData();
            if (data != null) {
                LineData lineData = data.getLineData();

                for (int j = 0; j < lineData.getDataSets().size(); j++) {
                    ILineDataSet set = lineData.getDataSetByIndex(j);
                    int realTimeDataIndex = 0;
                    if (i == 0) {
                        // Chart 0 reads indices 1, 4, ..., 28, chart 1 reads 33 to 60 and chart 2
                        // reads 65 to 92; dataArray needs at least 93 elements, or get throws.
                        realTimeDataIndex = j*3 + 1;
                    } else if (i == 1) {
                        realTimeDataIndex = j*3 + 33;
                    } else if (i == 2) {
                        realTimeDataIndex = j*3 + 65;
                    }
                    float realTimeDataPoint = realTimeData.dataArray.get(realTimeDataIndex);
                    if (realTimeDataPoint > maxRealY) {
                        maxRealY = realTimeDataPoint;
                    }

                    if (realTimeDataPoint < minRealY) {
                        minRealY = realTimeDataPoint;
                    }

                    columnData.add(realTimeDataPoint);
                    // shift each line into its own band on the Y axis
                    float value = (float) (realTimeDataPoint +
                            (maxTrueY - minTrueY) * 0.5 + intervalY * 0.5 +
                            (j * (maxTrueY - minTrueY + intervalY * 0.5)));

                    lineData.addEntry(new Entry(set.getEntryCount(), value), j);
                }

                // Both notifications are needed so the data and chart bounds include the new
                // entries before the visible range and scroll are applied.
                data.notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.setVisibleXRangeMaximum(maxX);
                // Limiting the visible range to maxX and moving to the last x keeps the newest 135
                // points in view as the data grows.
                chart.moveViewToX(data.getLineData().getEntryCount());
            }
        }
        // chartsData receives one column per call, parallel to timeArray.
        chartsData.add(columnData);
    }

    /**
     * For chart x, the method reads indexArray elements 2x (start) and 2x + 1 (end), so at least
     * six elements are needed, and a value of 0 or below means no marker. All ten bubble sets get
     * the same times, each marked at its own line's y at that index with size 3.
     */
    public void addBubblePoint(List<Integer> indexArray) {
        //时间周期 序号组
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Logs the indices only on API 24 and above, where List.stream is available.
            LogUtils.d("周期描点" + indexArray.stream().map(String::valueOf).collect(Collectors.joining(",")));
        }

        for (int x = 0; x < charts.length; x++) {
            CombinedChart chart = charts[x];
            CombinedData data = chart.getData();
            if (data != null) {
                BubbleData bubbleData = data.getBubbleData();
                LineData lineData = data.getLineData();

                for (int j = 0; j < bubbleData.getDataSets().size(); j++) {
                    //转换数据
                    int startBubbleTime = indexArray.get(x*2);
                    int endBubbleTime = indexArray.get(x*2 + 1);
                    //开始时间
                    if (startBubbleTime > 0) {
                        int startBubbleIndex = -1;
                        int startJIndex = 0;
                        // The search begins at max(0, size - 155), so with 300 stored times it
                        // scans positions 145 to 299; only recent times can match, and the first
                        // match wins.
                        if (timeArray.size() - maxX - 20 < 0) {
                            startJIndex = 0;
                        } else {
                            startJIndex = timeArray.size() - maxX - 20;
                        }
                        for (int ii = startJIndex; ii < timeArray.size(); ii++) {
                            // Times are parsed as integers, so a time string that is not a number
                            // throws NumberFormatException.
                            int nowTime = Integer.parseInt(timeArray.get(ii));
                            if (startBubbleTime == nowTime) {
                                startBubbleIndex = ii;
                                break;
                            }
                        }

                        if (startBubbleIndex >= 0) {
                            // A timeArray position equals the entry index on every line, so
                            // getEntryForIndex returns the point drawn for that time, and the
                            // bubble lands on the curve.
                            bubbleData.addEntry(new BubbleEntry(startBubbleIndex, lineData.getDataSetByIndex(j).getEntryForIndex(startBubbleIndex).getY(), 3), j);
                        }
                    }


                    //结束时间
                    if (endBubbleTime > 0) {
                        // Same windowed search as for the start time, run separately for the end
                        // time.
                        int endBubbleIndex = -1;
                        int endJIndex = 0;
                        if (timeArray.size() - maxX - 20 < 0) {
                            endJIndex = 0;
                        } else {
                            endJIndex = timeArray.size() - maxX - 20;
                        }
                        for (int ii = endJIndex; ii < timeArray.size(); ii++) {
                            int nowTime = Integer.parseInt(timeArray.get(ii));
                            if (endBubbleTime == nowTime) {
                                endBubbleIndex = ii;
                                break;
                            }
                        }

                        if (endBubbleIndex >= 0) {
                            bubbleData.addEntry(new BubbleEntry(endBubbleIndex, lineData.getDataSetByIndex(j).getEntryForIndex(endBubbleIndex).getY(), 3), j);
                        }
                    }
                }
            }
        }
    }
}
