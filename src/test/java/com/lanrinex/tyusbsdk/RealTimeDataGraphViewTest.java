package com.lanrinex.tyusbsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealTimeDataGraphViewTest {

    private static final int RED = Color.rgb(235, 51, 32);

    /**
     * A 300x600 view holds three 300x200 charts. Their axis runs 0..800 and line j sits at raw
     * value + 40 + 80j, so a raw 0 draws line j at chart y 190 - 20j. Ten points and the 10 px side
     * offsets put x index i at 10 + 280i/9.
     */
    @Test
    public void drawsEachLineInItsBandAndBubblesAtMatchedTimes() {
        RealTimeDataGraphView view = new RealTimeDataGraphView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 600);
        for (int i = 1; i <= 10; i++) {
            List<Float> row = new ArrayList<>(Collections.nCopies(96, 0f));
            row.set(33, 40f); // chart 2, line 0 rises by half a band
            view.addLinePoint(new RealTimeDataItem(String.valueOf(i), row));
        }
        Bitmap lines = draw(view);
        for (int j = 0; j < 10; j++) {
            assertTrue("line " + j, near(lines.getPixel(100, 190 - 20 * j), lineColor(j)));
            assertTrue("line " + j, near(lines.getPixel(100, 590 - 20 * j), lineColor(j)));
        }
        assertTrue(near(lines.getPixel(100, 380), lineColor(0)));
        assertEquals(0, Color.alpha(lines.getPixel(100, 390)));
        assertFalse(near(lines.getPixel(134, 190), RED));

        // chart 1 marks times 5 and 8, chart 2 only time 5, chart 3 a time it never got
        view.addBubblePoint(Arrays.asList(5, 8, 5, 0, 99, 0));
        Bitmap bubbles = draw(view);
        assertTrue(near(bubbles.getPixel(134, 190), RED));
        assertTrue(near(bubbles.getPixel(134, 10), RED));
        assertTrue(near(bubbles.getPixel(228, 190), RED));
        assertTrue(near(bubbles.getPixel(134, 380), RED));
        assertFalse(near(bubbles.getPixel(228, 370), RED));
        assertFalse(near(bubbles.getPixel(134, 590), RED));
    }

    private static int lineColor(int j) {
        int[] colors = {Color.rgb(0, 141, 180), Color.rgb(238, 110, 213), Color.rgb(177, 102, 238),
                Color.rgb(102, 142, 238), Color.rgb(39, 109, 151), Color.rgb(238, 105, 105),
                Color.rgb(102, 199, 238), Color.rgb(55, 99, 73), Color.rgb(20, 144, 121),
                Color.rgb(217, 102, 67)};
        return colors[j];
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean near(int pixel, int color) {
        return Color.alpha(pixel) > 0 && Math.abs(Color.red(pixel) - Color.red(color)) < 12
                && Math.abs(Color.green(pixel) - Color.green(color)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12;
    }
}
