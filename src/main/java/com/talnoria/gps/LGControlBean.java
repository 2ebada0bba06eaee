/*
 * Control frame for the GPS link. Its public fields hold stick, trim, mode and one-shot command
 * values, and getFunCode marks the frame as SEND_CTRL. The inherited getBytes wraps the payload
 * from LGDataUtils.convertControl in head, code, length and check bytes. The sticks start at 128,
 * the trims at 32, fastMode at 2, GPSswitch at 1, and the rest at 0.
 */
package com.talnoria.gps;

import com.talnoria.LGDataUtils;

/**
 * Field values are packed when getBytes runs, so every value must be set before a frame is built.
 * One instance can be reused, because each call packs the current values again.
 */
public class LGControlBean extends LGBase {
    /** 遥控器数据 左右控制*/
    public int rocker1 = 128;
    /** 遥控器数据 前后控制*/
    public int rocker2 = 128;
    /** 遥控器数据 油门控制*/
    public int rocker3 = 128;
    /** 遥控器数据 转向控制*/
    public int rocker4 = 128;
    /** 左右微调*/
    public int leftRightTrim = 32;
    /** 前后微调*/
    public int upDownTrim = 32;
    /*** 速度模式*/
    public int fastMode = 2;
    /** 无头模式*/
    public int noHead;
    /*** 取消跟随、环绕、航点模式*/
    public int cancel;
    /*** 水平校准*/
    public int levelCor;
    /** 罗盘校准*/
    public int magCor;
    /*** 加锁解锁*/
    public int lockUnlock;
    /** 一键起飞*/
    public int autoTakeoff;
    /** 一键降落*/
    public int autoLand;
    /** 一键返航*/
    public int goHome;
    /** 一键急停*/
    public int stop;
    /*** 启动跟随飞行*/
    public int followMe;
    /** 启动环绕飞行*/
    public int circleFly;
    /** 启动航点飞行*/
    public int pointFly;
    /** 拍照一次*/
    public int photo;
    /** 启/停摄像*/
    public int video;
    /*** 云台平移*/
    public int PTZ_H;
    /** 云台俯仰*/
    public int PTZ_V;
    /*** 控制盘开关指示*/
    public int ctrlPanel;
    /*** 参数显示屏开关指示*/
    public int display;
    /** GPS模式*/
    public int GPSswitch = 1;

    /**
     * Called once per getBytes; the length of the array it returns becomes the frame's length
     * byte.
     */
    @Override
    public byte[] getPayload() {
        return LGDataUtils.convertControl(this);
    }

    /**
     * Fixed at SEND_CTRL (0x01), which getBytes places at index 1 and includes in the check byte.
     */
    @Override
    public byte getFunCode() {
        return SEND_CTRL;
    }

    @Override
    public String toString() {
        return "LGControlBean{" +
                "左右控制=" + rocker1 +
                ", 前后控制=" + rocker2 +
                ", 油门控制=" + rocker3 +
                ", 转向控制=" + rocker4 +
                ", 左右微调=" + leftRightTrim +
                ", 前后微调=" + upDownTrim +
                ", 速度模式=" + fastMode +
                ", 无头模式=" + noHead +
                ", 取消跟随.环绕.航点模式=" + cancel +
                ", 水平校准=" + levelCor +
                ", 罗盘校准=" + magCor +
                ", 加锁解锁=" + lockUnlock +
                ", 一键起飞=" + autoTakeoff +
                ", 一键降落=" + autoLand +
                ", 一键返航=" + goHome +
                ", 一键急停=" + stop +
                ", 启动跟随飞行=" + followMe +
                ", 启动环绕飞行=" + circleFly +
                ", 启动航点飞行=" + pointFly +
                ", 拍照一次=" + photo +
                ", 启停摄像=" + video +
                ", 云台平移=" + PTZ_H +
                ", 云台俯仰=" + PTZ_V +
                ", 控制盘开关指示=" + ctrlPanel +
                ", 参数显示屏开关指示=" + display +
                ", GPS模式=" + GPSswitch +
                '}';
    }
}
