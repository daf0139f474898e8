// Stand-in for MPAndroidChart (ComponentBase), written from this project's calls; styling is ignored.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {}

    public void setTextSize(float size) {}

    public void setTypeface(Typeface tf) {}

    public void setTextColor(int color) {}
}
