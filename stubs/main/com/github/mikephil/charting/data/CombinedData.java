// Stand-in for MPAndroidChart (CombinedData), written from this project's calls. Its sets are the line sets, then the bubble sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BubbleData mBubbleData;

    /**
     * Only stores the data; MPAndroidChart's setData also calls notifyDataChanged to recalculate
     * ranges.
     */
    public void setData(LineData data) {
        mLineData = data;
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    @Override
    public List<IDataSet<? extends Entry>> getDataSets() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        if (mLineData != null) {
            sets.addAll(mLineData.getDataSets());
        }
        if (mBubbleData != null) {
            sets.addAll(mBubbleData.getDataSets());
        }
        return sets;
    }
}
