/*
 * Drives a DeviceAdapter inside a real RecyclerView under Robolectric and checks that taps select,
 * clear and move a single selected row. The tap and checkedIcon helpers both read the rv field, so
 * the test sets it before either runs. Between taps that must count, the main looper is advanced
 * two seconds.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.pulse.bean.BleDeviceS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

    private RecyclerView rv;

    private void tap(int row) {
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Compares resource ids, not drawable instances, by asking the shadow which drawable resource
     * the row's check icon was created from.
     */
    private int checkedIcon(int row) {
        DeviceAdapter.ViewHolder h = (DeviceAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(row);
        return shadowOf(h.ivChoose.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsSelectClearAndMoveOneRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        DeviceAdapter adapter = new DeviceAdapter();
        adapter.setRecycler(rv);
        rv.setAdapter(adapter);
        adapter.addData(new BleDeviceS());
        adapter.addData(new BleDeviceS());
        // View holders exist only after a layout pass, so the list is attached and the looper
        // drained before any findViewHolderForAdapterPosition call, which would otherwise return
        // null.
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((DeviceAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(1)).tvDevice);
        assertEquals(R.drawable.ic_uncheck, checkedIcon(0));

        tap(0);
        assertEquals(0, adapter.getPosition());
        assertTrue(adapter.getData().get(0).selected);
        assertEquals(R.drawable.ic_check, checkedIcon(0));
        tap(0); // a second tap within the no-double interval is dropped
        assertEquals(0, adapter.getPosition());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once two seconds have passed, tapping the selected row again clears it and the position
        // falls back to -1.
        tap(0);
        assertEquals(-1, adapter.getPosition());
        assertFalse(adapter.getData().get(0).selected);

        tap(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the pause, tapping row 0 moves the selection: the position becomes 0 and row 1's
        // flag and icon are reset.
        tap(0);
        assertEquals(0, adapter.getPosition());
        assertFalse(adapter.getData().get(1).selected);
        assertEquals(R.drawable.ic_uncheck, checkedIcon(1));
        assertEquals(R.drawable.ic_check, checkedIcon(0));
    }
}
