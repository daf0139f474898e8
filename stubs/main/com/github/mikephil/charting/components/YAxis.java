// Stand-in for MPAndroidChart (YAxis), written from this project's calls; the spaces are ignored.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public void setSpaceTop(float percent) {}

    public void setSpaceBottom(float percent) {}
}
