// Stand-in for MPAndroidChart (XAxis), written from this project's calls; the position is ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition pos) {}
}
