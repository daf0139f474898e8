/*
 * Builds outgoing frames in the header comment's format, checks whole incoming frames against it,
 * and provides small byte-array and big- or little-endian integer conversions. getCommandBytes and
 * checkValue share one checksum routine.
 */
package com.weldelio.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帧格式: AA 55 AA 55 | 序号(1B) | 帧长(2B, 整帧字节数, 大端) | 类型(1B) | 载荷 | 校验(2B)
 * 校验 = 序号起到载荷末尾各字节无符号和的低 16 位, 大端。
 */
public class BleDataUtil {

    /**
     * header must be exactly 4 bytes, because serial, length and type go at fixed offsets 4 to 7
     * and the payload starts at 8. A 2-byte payload gives 4 + 6 + 2 = 12 bytes, with length bytes
     * 0x00 0x0C. Only the low 8 bits of serial and command are kept, and a null serial fails on
     * unboxing.
     */
    public static byte[] getCommandBytes(byte[] header, Integer serial, byte[] data, short command) {
        int dataLen = data == null ? 0 : data.length;
        byte[] bytes = new byte[header.length + 6 + dataLen];
        System.arraycopy(header, 0, bytes, 0, header.length);
        bytes[4] = (byte) (int) serial;
        bytes[5] = (byte) (bytes.length >> 8);
        bytes[6] = (byte) bytes.length;
        bytes[7] = (byte) command;
        if (data != null) {
            System.arraycopy(data, 0, bytes, 8, dataLen);
        }
        // The checksum must be computed last, since it covers every byte from the serial up to the
        // payload end.
        int sum = checkSum(bytes);
        bytes[bytes.length - 2] = (byte) (sum >> 8);
        bytes[bytes.length - 1] = (byte) sum;
        return bytes;
    }

    private static int checkSum(byte[] frame) {
        int sum = 0;
        for (int i = 4; i < frame.length - 2; i++) {
            // Masking with 0xFF adds 0x80 to 0xFF as 128 to 255, not as negative values. For
            // serial 1, length 00 0C, type 0x10 and payload 01 02, the sum is 1 + 0 + 12 + 16 + 1
            // + 2 = 32, written as 0x00 0x20.
            sum += frame[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    //只接受一个完整且校验正确的帧
    public static boolean checkValue(byte[] bytes) {
        // 10 bytes is the smallest possible frame: 4 header, 1 serial, 2 length, 1 type and 2
        // checksum, with an empty payload.
        if (bytes == null || bytes.length < 10 || bytes[0] != (byte) 0xAA || bytes[1] != 0x55
                || bytes[2] != (byte) 0xAA || bytes[3] != 0x55) {
            return false;
        }
        int len = ((bytes[5] & 0xFF) << 8) | (bytes[6] & 0xFF);
        // The stated length must equal the array length, so partial or joined frames are rejected
        // before the checksum is compared.
        return len == bytes.length && checkSum(bytes) == (((bytes[len - 2] & 0xFF) << 8) | (bytes[len - 1] & 0xFF));
    }

    public static byte[] SubArray(byte[] bytes, int start, int length) {
        // Arrays.copyOfRange pads with zeros if start + length runs past the end, and throws if
        // start is past the end.
        return Arrays.copyOfRange(bytes, start, start + length);
    }

    public static byte[] MergerArray(byte[] first, byte[] second) {
        byte[] bytes = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }

    //所有不重叠出现位置
    public static List<Integer> getIndexListOf(byte[] bytes, byte[] target) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i + target.length <= bytes.length; i++) {
            int j = 0;
            while (j < target.length && bytes[i + j] == target[j]) {
                j++;
            }
            if (j == target.length) {
                list.add(i);
                // Skips past the match, so AA AA AA searched for AA AA gives only [0].
                i += target.length - 1;
            }
        }
        return list;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    //2 字节, 大端
    public static short byteToShort(byte[] bytes) {
        // Values from 0x8000 wrap to negative in a short. For example, FF FF gives −1.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    //4 字节, 大端
    public static int byte2Int(byte[] bytes) {
        // 00 00 01 02 gives 258.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    //4 字节, 小端
    public static int byte2IntS(byte[] bytes) {
        // 02 01 00 00 gives 258, the reverse byte order of byte2Int.
        return ((bytes[3] & 0xFF) << 24) | ((bytes[2] & 0xFF) << 16) | ((bytes[1] & 0xFF) << 8) | (bytes[0] & 0xFF);
    }

    //大端 4 字节
    public static byte[] intToBytes(int value) {
        // Inverse of byte2Int: 258 gives 00 00 01 02.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
