// Stand-in for MPAndroidChart (LineDataSet), written from this project's calls. Only colour and line width are drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        CUBIC_BEZIER
    }

    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Ignored: segments stay straight, while MPAndroidChart draws this mode as smooth curves.
     */
    public void setMode(Mode mode) {}

    public void setCircleColor(int color) {}

    public void setCircleHoleColor(int color) {}

    public void setCircleRadius(float radius) {}

    public void setDrawCircles(boolean enabled) {}

    public void setDrawCircleHole(boolean enabled) {}

    public void setFillAlpha(int alpha) {}

    public void setFillColor(int color) {}
}
