/*
 * Keeps one shared outgoing record and one shared incoming record for the flight controller, and
 * converts them through the native LGDataUtils library. getSendBytes lets native code serialize
 * sendData and then adds the check byte and the end byte itself. setRevData lets native code parse
 * a packet into a new recvData and then fills its SN text from the raw bytes.
 */
package com.talnoria;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

public class LG_DATA {
    public static final int RESOLUTION_VGA = 0;
    public static final int RESOLUTION_720P = 1;
    public static final int SPEED_LOW = 1;
    public static final int SPEED_MIDDLE = 2;
    public static final int SPEED_HIGH = 3;
    public static final int PULSE_OFF = 0;
    public static final int PULSE_ON = 1;

    /**
     * 发送给飞控的数据
     */
    public static volatile LG_SEND sendData = new LG_SEND();
    /**
     * 遥控器接收飞机的数据
     */
    public static volatile LG_RECV recvData = new LG_RECV();

    /**
     * The last two bytes of the native array are overwritten. For a 20-byte array, index 18 gets
     * the XOR of indices 2 to 17 and index 19 gets the SEND_END constant, whatever sendData.End
     * holds.
     */
    public static byte[] getSendBytes() {
        byte[] bytes = getSendData(sendData);
        // 计算校验字节的位置
        int position = bytes.length - 2;
        bytes[position] = getCheckCode(bytes, 2, position - 1);
        bytes[position + 1] = (byte) SEND_END;
        return bytes;
    }

    /**
     * 获得收到飞机的数据
     *
     * @param payload 收到的原始数据
     */
    public static LG_RECV setRevData(byte[] payload) {
        // 有用数据解析
        recvData = setRevData(payload, payload.length);
        // 序列号解析
        byte[] SN = new byte[11];
        // Reads offsets 12 to 22, so a payload shorter than 23 bytes makes arraycopy throw
        // IndexOutOfBoundsException; trim then strips padding such as spaces or zero bytes at
        // either end.
        System.arraycopy(payload, 12, SN, 0, SN.length);
        recvData.SN = new String(SN, StandardCharsets.US_ASCII).trim();

        return recvData;
    }

    /**
     * 获取校验字节
     * 取bytes[start]~bytes[end]的字节异或得到校验码
     *
     * @param bytes 获取的传输内容
     */
    public static byte getCheckCode(byte[] bytes, int start, int end) {
        // 计算校验字节
        byte check = bytes[start];
        // Both ends are included: bytes 0x01, 0x02, 0x04 with start 0 and end 2 give 0x07. If end
        // is below start, the loop never runs and bytes[start] is returned.
        if (start == end) return check;
        // 依次异或后续字节
        for (int i = start + 1; i <= end; i++) {
            check ^= bytes[i];
        }
        return check;
    }

    public static final int RECV_HEAD = 0x66;
    public static final int SEND_HEAD = 0x66;
    public static final int SEND_END = 0x99;

    //c++-------------------------------------------------------------------
    private static native byte[] getSendData(LG_SEND send);

    private static native LG_RECV setRevData(byte[] data, int length);

    static {
        // Runs when the class is first initialized, before any native method can be called; if the
        // library cannot be loaded, loadLibrary throws UnsatisfiedLinkError at that first use.
        System.loadLibrary("LGDataUtils");
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RESOLUTION {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SPEED {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PULSE {
    }
    //-----------------------------------------------------------------------
}
