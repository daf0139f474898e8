/*
 * Pins BleDataUtil's framing and byte conversions as plain JUnit, without Android. Frames are
 * built with getCommandBytes over a four-byte header and judged by checkValue. getIndexListOf
 * finds header positions so glued buffers can be split with SubArray, and the conversion helpers
 * are checked for byte order and sign.
 */
package com.weldelio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class BleDataUtilTest {
    private static final byte[] HEADER = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};

    @Test
    public void checkValueAcceptsOnlyAWholeIntactFrame() {
        // A two-byte payload gives a 12-byte frame, with the command value at index 7 and the
        // first payload byte at 8.
        byte[] frame = BleDataUtil.getCommandBytes(HEADER, 7, new byte[]{5, 80}, (short) 0xF0);
        assertEquals(12, frame.length);
        assertEquals((byte) 0xF0, frame[7]);
        assertEquals(5, frame[8]);
        assertTrue(BleDataUtil.checkValue(frame));
        // A frame built with a null payload is still accepted.
        assertTrue(BleDataUtil.checkValue(BleDataUtil.getCommandBytes(HEADER, 1, null, (short) 1)));

        byte[] damaged = frame.clone();
        damaged[9] ^= 1;
        // One flipped payload bit, a missing last byte, one extra byte or a whole second frame
        // behind it all fail, so checkValue accepts exactly one intact frame.
        assertFalse(BleDataUtil.checkValue(damaged));
        assertFalse(BleDataUtil.checkValue(Arrays.copyOf(frame, 11)));
        assertFalse(BleDataUtil.checkValue(BleDataUtil.MergerArray(frame, new byte[]{0})));
        assertFalse(BleDataUtil.checkValue(BleDataUtil.MergerArray(frame, frame)));
        byte[] badHeader = frame.clone();
        badHeader[2] = 0;
        assertFalse(BleDataUtil.checkValue(badHeader));
    }

    @Test
    public void headerSearchFindsEveryFrameStart() {
        byte[] a = BleDataUtil.getCommandBytes(HEADER, 1, new byte[]{1, 2, 3}, (short) 1);
        // The two stray bytes match the tail of the header but not its start, so the first hit is
        // at index 2 and the second one frame later.
        byte[] glued = BleDataUtil.MergerArray(BleDataUtil.MergerArray(new byte[]{0x55, (byte) 0xAA}, a), a);
        assertEquals(Arrays.asList(2, 2 + a.length), BleDataUtil.getIndexListOf(glued, HEADER));
        // Back-to-back headers match at 0 and 4, and a buffer holding only the header's first
        // three bytes matches nothing.
        assertEquals(Arrays.asList(0, 4), BleDataUtil.getIndexListOf(BleDataUtil.MergerArray(HEADER, HEADER), HEADER));
        assertTrue(BleDataUtil.getIndexListOf(new byte[]{(byte) 0xAA, 0x55, (byte) 0xAA}, HEADER).isEmpty());
        assertArrayEquals(a, BleDataUtil.SubArray(glued, 2, a.length));
    }

    @Test
    public void byteConversions() {
        assertEquals(240, BleDataUtil.byteToInt((byte) 0xF0));
        // byteToShort reads big-endian and signed, so 0xFFFE is -2 and 0x04D2 is 1234.
        assertEquals(-2, BleDataUtil.byteToShort(new byte[]{(byte) 0xFF, (byte) 0xFE}));
        assertEquals(1234, BleDataUtil.byteToShort(new byte[]{0x04, (byte) 0xD2}));
        byte[] bytes = BleDataUtil.intToBytes(7012);
        // intToBytes writes big-endian, so 7012 is 0x00001B64. byte2IntS reads the same bytes
        // little-endian, which gives 0x641B0000.
        assertArrayEquals(new byte[]{0, 0, 0x1B, 0x64}, bytes);
        assertEquals(7012, BleDataUtil.byte2Int(bytes));
        assertEquals(0x641B0000, BleDataUtil.byte2IntS(bytes));
        // Negative values round-trip through intToBytes and byte2Int.
        assertEquals(-5, BleDataUtil.byte2Int(BleDataUtil.intToBytes(-5)));
    }
}
