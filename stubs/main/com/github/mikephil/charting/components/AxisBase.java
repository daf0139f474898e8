// Stand-in for MPAndroidChart (AxisBase), written from this project's calls. Only the min/max are kept.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private Float mAxisMinimum;
    private Float mAxisMaximum;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return mAxisMinimum != null;
    }

    public boolean isAxisMaxCustom() {
        return mAxisMaximum != null;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setDrawGridLines(boolean enabled) {}

    public void setGridLineWidth(float width) {}

    public void setGridColor(int color) {}

    public void setDrawAxisLine(boolean enabled) {}

    public void setAxisLineColor(int color) {}

    public void setAxisLineWidth(float width) {}

    /**
     * No labels are drawn in this stub, so label count and granularity have no effect.
     */
    public void setLabelCount(int count) {}

    public void setGranularity(float granularity) {}

    public void setGranularityEnabled(boolean enabled) {}
}
