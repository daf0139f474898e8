/*
 * Feeds raw text to TYUsbDeviceService through FakeTyUsbDevice and records every message the
 * service posts to its handler. The first chunk ends mid-line and must post nothing; the second
 * completes it and adds a short ROW, a ROW with a non-numeric field, and PF, VER and AMP lines.
 * Only the complete 99-value ROW and the AMP line may produce messages, in arrival order.
 */
package com.lanrinex.tyusbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TYUsbDeviceServiceTest {

    @Test
    public void joinsSplitLinesAndDropsMalformedOnes() {
        FakeTyUsbDevice fake = new FakeTyUsbDevice();
        List<Message> got = new ArrayList<>();
        fake.service.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        fake.attach(true);
        ((TYUsbDeviceService.TYUsbBinder) fake.service.onBind(null)).connectDefaultTYDevice(null);
        UsbRig.run(300);
        // Drops the messages posted while connecting, so only the fed lines are counted.
        got.clear();

        // "ROW 0,1,...,98" carries 99 values, each equal to its index.
        StringBuilder row = new StringBuilder("ROW 0");
        for (int i = 1; i < 99; i++) {
            row.append(',').append(i);
        }
        // No newline yet, so the service must buffer the 150 characters and post nothing.
        fake.send(row.substring(0, 150));
        UsbRig.run(0);
        assertTrue(got.isEmpty());
        // The rest of the first row plus four lines: a ROW with only three values, a ROW whose 97
        // is replaced by x, PF with five numbers and VER with three; none of these may post.
        fake.send(row.substring(150) + "\nROW 1,2,3\n" + row.toString().replace(",97,", ",x,")
                + "\nPF 1 2 3 4 5\nVER 1 2 3\nAMP 7 8 9 10\n");
        UsbRig.run(0);

        assertEquals(2, got.size());
        assertEquals(6, got.get(0).what);
        // Values are delivered as a list of strings, so index 98 holds "98".
        assertEquals(99, ((List<?>) got.get(0).obj).size());
        assertEquals("98", ((List<?>) got.get(0).obj).get(98));
        assertEquals(12, got.get(1).what);
        // The AMP line's four numbers arrive parsed as integers.
        assertEquals(Arrays.asList(7, 8, 9, 10), got.get(1).obj);
    }
}
