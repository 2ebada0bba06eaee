package com.talnoria;

import com.talnoria.gps.LGControlBean;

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
 */
public class LGDataUtils {

    public static byte[] convertControl(LGControlBean bean) {
        byte[] data = new byte[12];
        data[0] = (byte) bean.rocker1;
        data[1] = (byte) bean.rocker2;
        data[2] = (byte) bean.rocker3;
        data[3] = (byte) bean.rocker4;
        data[4] = (byte) bean.leftRightTrim;
        data[5] = (byte) bean.upDownTrim;
        data[6] = (byte) bean.fastMode;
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
