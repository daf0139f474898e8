/*
 * Feeds RealTimeDataGraphView ten rows and reads its three CombinedCharts back to see where each
 * raw column lands and how bubble times are matched. Every row is zero except columns 33 and 68,
 * so a line's y shows only its band offset unless it reads one of those two columns. One
 * addBubblePoint call then gives each chart a pair of times, and all ten bubble sets per chart are
 * checked against the x of the matched row.
 */
package com.lanrinex.tyusbsdk;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RealTimeDataGraphViewTest {

    /**
     * Each chart's axis covers ten 80-high bands, and line j of chart i takes raw column
     * 1 + 32i + 3j shifted up by 40 + 80j; bubbles mark the x of a matched time on every line.
     */
    @Test
    public void putsEachLineInItsBandAndBubblesAtMatchedTimes() {
        RealTimeDataGraphView view = new RealTimeDataGraphView(RuntimeEnvironment.getApplication(), null);
        for (int i = 1; i <= 10; i++) {
            // 96 columns reach past the highest index the mapping uses, 1 + 32*2 + 3*9 = 92.
            List<Float> row = new ArrayList<>(Collections.nCopies(96, 0f));
            row.set(33, 40f); // chart 2, line 0
            row.set(68, -10f); // chart 3, line 1
            // Times are the strings "1" to "10", but x is the arrival index, so the tenth row sits
            // at x 9.
            view.addLinePoint(new RealTimeDataItem(String.valueOf(i), row));
        }
        int[] chartIds = {R.id.chart1, R.id.chart2, R.id.chart3};
        CombinedData[] data = new CombinedData[3];
        for (int c = 0; c < 3; c++) {
            CombinedChart chart = view.findViewById(chartIds[c]);
            // 800 is ten bands of 80.
            assertEquals(800f, chart.getAxisLeft().getAxisMaximum(), 0f);
            data[c] = chart.getData();
            assertEquals(10, data[c].getLineData().getDataSetCount());
            for (int j = 0; j < 10; j++) {
                ILineDataSet set = data[c].getLineData().getDataSetByIndex(j);
                assertEquals(10, set.getEntryCount());
                assertEquals(9f, set.getEntryForIndex(9).getX(), 0f);
            }
        }
        assertEquals(120f, y(data[0], 1), 0f);
        assertEquals(80f, y(data[1], 0), 0f);
        assertEquals(110f, y(data[2], 1), 0f);

        // chart 1 marks times 5 and 8, chart 2 only time 5, chart 3 a time it never got
        view.addBubblePoint(Arrays.asList(5, 8, 5, 0, 99, 0));
        // Time 5 arrived fifth and time 8 eighth, giving x 4 and 7.
        assertBubbles(data[0], 4f, 7f);
        assertBubbles(data[1], 4f);
        assertBubbles(data[2]);
    }

    /**
     * Every row is the same, so the first entry's y stands for the whole line.
     */
    private static float y(CombinedData data, int line) {
        return data.getLineData().getDataSetByIndex(line).getEntryForIndex(0).getY();
    }

    /**
     * All ten bubble sets of a chart must hold the same xs, each bubble on its own line's y; with
     * no xs every set must be empty.
     */
    private static void assertBubbles(CombinedData data, float... xs) {
        BubbleData bubbles = data.getBubbleData();
        for (int j = 0; j < 10; j++) {
            IBubbleDataSet set = bubbles.getDataSetByIndex(j);
            assertEquals(xs.length, set.getEntryCount());
            for (int k = 0; k < xs.length; k++) {
                Entry bubble = set.getEntryForIndex(k);
                assertEquals(xs[k], bubble.getX(), 0f);
                assertEquals(y(data, j), bubble.getY(), 0f);
            }
        }
    }
}
