// Stand-in for MPAndroidChart (IDataSet), written from this project's calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T e);

    int getColor();

    YAxis.AxisDependency getAxisDependency();
}
