// Stand-in for MPAndroidChart (Legend), written from this project's calls; styling is ignored.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
