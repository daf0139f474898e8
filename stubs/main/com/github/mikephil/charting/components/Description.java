// Stand-in for MPAndroidChart (Description), written from this project's calls; styling is ignored.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
