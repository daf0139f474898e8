// Stand-in for MPAndroidChart (BubbleData), written from this project's calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleData extends ChartData<IBubbleDataSet> {

    public BubbleData(List<IBubbleDataSet> dataSets) {
        super(dataSets);
    }
}
