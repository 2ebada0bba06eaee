/*
 * Converts between beans and GPS-frame payloads. The control frame has a fixed hand-written layout
 * in convertControl. Other frames use tables of "name:size" entries that decode and encode walk in
 * order, finding public bean fields by reflection. Table order, names and sizes must therefore
 * match both the protocol and the bean fields exactly. A misspelled name fails with
 * IllegalArgumentException carrying the table entry.
 */
package com.talnoria;

import com.talnoria.gps.LGControlBean;

import java.lang.reflect.Field;

/**
 * GPS 飞机的帧内容（LGBase 负责包头、功能码、长度和校验）。
 * <p>
 * 控制帧 SEND_CTRL 的数据，12 字节：
 * <pre>
 *  0 rocker1   1 rocker2   2 rocker3   3 rocker4   4 leftRightTrim   5 upDownTrim   6 fastMode
 *  7 开关1: bit0 noHead, bit1 cancel, bit2 levelCor, bit3 magCor, bit4 lockUnlock,
 *           bit5 autoTakeoff, bit6 autoLand, bit7 goHome
 *  8 开关2: bit0 stop, bit1 followMe, bit2 circleFly, bit3 pointFly, bit4 photo, bit5 video,
 *           bit6 ctrlPanel, bit7 display
 *  9 PTZ_H    10 PTZ_V    11 GPSswitch
 * </pre>
 * 其它帧的数据按下面的表依次排列，每项 "字段名:字节数"，小端，有符号：
 * 回传 REV_INFO1 为 PLANE（LGPlaneBean），REV_INFO2 为 PLANE_GPS（LGPlaneGpsBean），
 * REV_VERSION 为 VERSION（LGVersionInfoBean），REV_EXCHANGE_SETTING 与发送的 SEND_EXCHANGE_SETTING
 * 为 SETTING（LGGetSettingBean；发送的数据为空时表示请求设置）。SEND_FOLLOW 为手机位置 lat:4, lng:4（1e-7 度）。
 */
public class LGDataUtils {
    public static final String[] PLANE = {"LowBat:1", "TempOver:1", "CurrOver:1", "Armed:1", "GoHomeStatu:1",
            "MagXYCalib:1", "Diswarning:1", "Highwarning:1", "InsInitOk:1", "BaroInitOk:1", "MagInitOk:1",
            "GpsInitOk:1", "FlowInitOk:1", "InsCalib:1", "OverTime:1", "RFok:1", "CalibProgress:1", "fast_mode:1",
            "modeCF:1", "rF_follow:1", "modeGps:1", "pTZadj:1", "BatVal:2", "faststop:1", "magsteng:1", "GpsNum:1",
            "GpsFine:1", "GpsQuality:1", "Camera:1", "Photo:1", "Takeoff:1", "FlyMode:1", "AutoLand:1",
            "LandFinish:1", "VideoOn:1", "AttitudeRoll:2", "AttitudePitch:2", "AttitudeYaw:2"};
    public static final String[] PLANE_GPS = {"airplaneLat:4", "airplaneLon:4", "homeLat:4", "homeLon:4",
            "altitude:2", "speed:2"};
    public static final String[] VERSION = {"plane1:1", "plane2:1", "plane3:1", "plane4:1", "plane5:1",
            "plane6:1", "plane7:1", "plane8:1", "version:2", "flightSN:4", "remoteSN:4"};
    public static final String[] SETTING = {"upro_mode:1", "Maxhigh:2", "Maxdistance:2", "circlespeed:1",
            "direction:1", "circleradius:1"};

    public static byte[] convertControl(LGControlBean bean) {
        // Casting to byte keeps only the low 8 bits: 200 becomes 0xC8, and 300 would wrap to 0x2C.
        byte[] data = new byte[12];
        data[0] = (byte) bean.rocker1;
        data[1] = (byte) bean.rocker2;
        data[2] = (byte) bean.rocker3;
        data[3] = (byte) bean.rocker4;
        data[4] = (byte) bean.leftRightTrim;
        data[5] = (byte) bean.upDownTrim;
        data[6] = (byte) bean.fastMode;
        // Each switch byte packs eight flags, first argument in bit 0; any non-zero value sets its
        // bit, so lockUnlock = 1 with the rest 0 gives 0x10.
        data[7] = bits(bean.noHead, bean.cancel, bean.levelCor, bean.magCor, bean.lockUnlock,
                bean.autoTakeoff, bean.autoLand, bean.goHome);
        data[8] = bits(bean.stop, bean.followMe, bean.circleFly, bean.pointFly, bean.photo,
                bean.video, bean.ctrlPanel, bean.display);
        data[9] = (byte) bean.PTZ_H;
        data[10] = (byte) bean.PTZ_V;
        data[11] = (byte) bean.GPSswitch;
        return data;
    }

    /**
     * 按表读出数据中的各字段；数据不够长时剩下的字段不变
     */
    public static <T> T decode(byte[] payload, String[] layout, T bean) {
        int offset = 0;
        for (String item : layout) {
            int size = Integer.parseInt(item.substring(item.indexOf(':') + 1));
            if (offset + size > payload.length) {
                break;
            }
            int value = 0;
            // Little-endian: the loop starts at the item's last byte and shifts left, so bytes
            // 0x34 0x12 for a 2-byte item give 0x1234.
            for (int i = size - 1; i >= 0; i--) {
                value = (value << 8) | (payload[offset + i] & 0xff);
            }
            // 符号扩展
            value = value << (32 - 8 * size) >> (32 - 8 * size);
            try {
                Field field = bean.getClass().getField(item.substring(0, item.indexOf(':')));
                // Short fields need setShort because Field.setInt cannot narrow into a short;
                // every other field must accept an int.
                if (field.getType() == short.class) {
                    field.setShort(bean, (short) value);
                } else {
                    field.setInt(bean, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(item, e);
            }
            offset += size;
        }
        return bean;
    }

    /**
     * 按表写出对象的各字段
     */
    public static byte[] encode(Object bean, String[] layout) {
        // The first pass sums the sizes so the array is allocated once; the entries are parsed
        // again in the second pass.
        int length = 0;
        for (String item : layout) {
            length += Integer.parseInt(item.substring(item.indexOf(':') + 1));
        }
        byte[] data = new byte[length];
        int offset = 0;
        for (String item : layout) {
            int size = Integer.parseInt(item.substring(item.indexOf(':') + 1));
            int value;
            try {
                // getInt widens short fields, so Maxhigh and Maxdistance read without a special
                // case.
                value = bean.getClass().getField(item.substring(0, item.indexOf(':'))).getInt(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(item, e);
            }
            for (int i = 0; i < size; i++) {
                // Writes the low size bytes little-endian and drops higher bytes: Maxhigh 300 with
                // size 2 gives 0x2C 0x01.
                data[offset + i] = (byte) (value >> (8 * i));
            }
            offset += size;
        }
        return data;
    }

    /**
     * 非 0 的值置对应位，第一个参数为 bit0
     */
    private static byte bits(int... values) {
        int b = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                b |= 1 << i;
            }
        }
        return (byte) b;
    }
}
