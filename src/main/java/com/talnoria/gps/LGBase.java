/*
 * Base for frames on the GPS link. A subclass supplies a function code and a payload, and getBytes
 * wraps them as head, code, length, payload and one XOR check byte. The SEND_ and REV_ constants
 * list the function codes for each direction; of these, getBytes itself uses only SEND_HEAD.
 */
package com.talnoria.gps;

import com.talnoria.LG_DATA;

public abstract class LGBase {
    /*发送头*/
    public static final byte SEND_HEAD = 0x68;
    /*接收头*/
    public static final byte REV_HEAD = 0x58;

    /*发送功能码*/
    /** 0x01————控制帧*/
    public static final byte SEND_CTRL = 0x01;
    /** 0x02————跟随飞行帧*/
    public static final byte SEND_FOLLOW = 0x02;
    /** 0x03————环绕飞行帧*/
    public static final byte SEND_SURROUND = 0x03;
    /** 0x04————定点飞行帧*/
    public static final byte SEND_POINT_FLY = 0x04;
    /*** 0x0A————发射机信息交换*/
    public static final byte SEND_EXCHANGE_SETTING = 0x0a;

    /*接收功能码*/
    /** 0x8B————状态回传帧*/
    public static final byte REV_INFO1 = (byte) 0x8b;
    /** 0x8C————参数回传帧*/
    public static final byte REV_INFO2 = (byte) 0x8c;
    /** 0x8D————保留*/
    public static final byte REV_INFO3 = (byte) 0x8d;
    /** 0x8E————版本信息回传帧*/
    public static final byte REV_VERSION = (byte) 0x8e;
    /** 0x83————环绕飞行回传帧*/
    public static final byte REV_SURROUND = (byte) 0x83;
    /** 0x84————定点飞行回传帧*/
    public static final byte REV_POINT_FLY = (byte) 0x84;
    /*** 0x8A————发射机信息交换*/
    public static final byte REV_EXCHANGE_SETTING = (byte) 0x8a;

    public abstract byte getFunCode();

    public abstract byte[] getPayload();

    /**
     * A 3-byte payload yields 7 bytes, with the check byte at index 6 covering indices 1 to 5, so
     * the head is not part of the check and no end byte follows. The length byte keeps only the
     * low 8 bits, so payloads over 255 bytes do not fit.
     */
    public byte[] getBytes() {
        // 数据
        byte[] payload = getPayload();
        // 数据长度
        int length = payload.length;
        // 整体数据
        byte[] data = new byte[length + 4];
        // 包头
        data[0] = SEND_HEAD;
        // 功能字
        data[1] = getFunCode();
        // 数据长度
        data[2] = (byte) length;
        // 填充数据
        System.arraycopy(payload, 0, data, 3, length);
        // 校验字节
        data[data.length - 1] = LG_DATA.getCheckCode(data, 1, data.length - 2);
        return data;
    }
}
