// Stand-in for MPAndroidChart (BarLineChartBase, with Chart folded in), written from this project's calls.
// Keeps the data, honours axis min/max (auto range from data otherwise) and the visible x window;
// draws line sets as polylines and bubble entries as dots. Styling settings are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private float[] mOffsets = {0, 0, 0, 0};
    private float mVisibleXRange = Float.MAX_VALUE;
    private float mViewX;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRange = maxXRange;
    }

    /** Puts the left edge of the visible window at xValue, kept inside the data. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets = new float[] {left, top, right, bottom};
    }

    public void setDrawGridBackground(boolean enabled) {}

    /**
     * No touch handling exists here, so drag, scale and pinch settings change nothing, while
     * MPAndroidChart lets users drag and zoom by default.
     */
    public void setTouchEnabled(boolean enabled) {}

    public void setDragEnabled(boolean enabled) {}

    public void setScaleEnabled(boolean enabled) {}

    public void setPinchZoom(boolean enabled) {}

    public void setDragDecelerationFrictionCoef(float newValue) {}

    public void setHighlightPerDragEnabled(boolean enabled) {}

    /**
     * No animation here: the data appears at the next draw, while MPAndroidChart reveals it along
     * x over the given duration.
     */
    public void animateX(int durationMillis) {}

    /** Min and max of x (dependency null) or of y over the sets on that axis, unless the axis fixes them. */
    private float[] range(AxisBase axis, List<? extends IDataSet<? extends Entry>> sets, YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : sets) {
            if (dependency != null && set.getAxisDependency() != dependency) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = dependency == null ? e.getX() : e.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (axis.isAxisMinCustom()) {
            min = axis.getAxisMinimum();
        }
        if (axis.isAxisMaxCustom()) {
            max = axis.getAxisMaximum();
        }
        if (min > max) {
            min = max = 0;
        }
        // A zero-width range becomes min to min + 1 here; MPAndroidChart instead widens it by 1 on
        // both sides.
        return new float[] {min, max == min ? min + 1 : max};
    }

    /**
     * Draws only the data, with no axis lines, labels, grid, legend or description, all of which
     * MPAndroidChart draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        float[] x = range(mXAxis, sets, null);
        if (x[1] - x[0] > mVisibleXRange) {
            x[0] = Math.max(x[0], Math.min(mViewX, x[1] - mVisibleXRange));
            x[1] = x[0] + mVisibleXRange;
        }
        float[] left = range(mAxisLeft, sets, YAxis.AxisDependency.LEFT);
        float[] right = range(mAxisRight, sets, YAxis.AxisDependency.RIGHT);
        float density = getResources().getDisplayMetrics().density;
        float l = mOffsets[0], t = mOffsets[1];
        float w = getWidth() - l - mOffsets[2], h = getHeight() - t - mOffsets[3];
        canvas.save();
        canvas.clipRect(l, t, l + w, t + h);
        for (IDataSet<? extends Entry> set : sets) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            boolean bubbles = set instanceof IBubbleDataSet;
            mPaint.setColor(set.getColor());
            mPaint.setStyle(bubbles ? Paint.Style.FILL : Paint.Style.STROKE);
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = l + (e.getX() - x[0]) / (x[1] - x[0]) * w;
                float py = t + h - (e.getY() - y[0]) / (y[1] - y[0]) * h;
                if (bubbles) {
                    // The bubble size is used directly as a radius in dp; MPAndroidChart scales
                    // sizes against the largest bubble and the content area.
                    canvas.drawCircle(px, py, ((BubbleEntry) e).getSize() * density, mPaint);
                } else if (i == 0) {
                    mPath.moveTo(px, py);
                } else {
                    mPath.lineTo(px, py);
                }
            }
            if (set instanceof ILineDataSet) {
                mPaint.setStrokeWidth(((ILineDataSet) set).getLineWidth() * density);
                canvas.drawPath(mPath, mPaint);
            }
        }
        canvas.restore();
    }
}
