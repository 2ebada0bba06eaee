/*
 * Plain holder for the aircraft's status and warning values on the GPS link. Every field is public
 * and starts at 0, with no logic behind it, so whoever decodes a return frame sets the fields
 * directly. toString prints the values with Chinese labels in its own grouping rather than in
 * declaration order.
 */
package com.talnoria.gps;

public class LGPlaneBean {
    /** 低电报警*/
    public int LowBat;
    /** 温度报警*/
    public int TempOver;
    /** 堵转报警*/
    public int CurrOver;
    /** 锁定状态*/
    public int Armed;
    /** 返航状态*/
    public int GoHomeStatu;
    /** 罗盘X校准指示*/
    public int MagXYCalib;
    /** 限距警告*/
    public int Diswarning;

    /** 限高警告*/
    public int Highwarning;
    /** 陀螺仪状态*/
    public int InsInitOk;
    /** 气压计状态*/
    public int BaroInitOk;
    /** 磁力计（电子罗盘）状态*/
    public int MagInitOk;
    /** GPS状态*/
    public int GpsInitOk;
    /** 光流状态*/
    public int FlowInitOk;
    /** 加计校准指示*/
    public int InsCalib;
    /** 地磁校准超时*/
    public int OverTime;

    /** 遥控器状态*/
    public int RFok;
    /** 地磁校准进度*/
    public int CalibProgress;

    /** 速度模式*/
    public int fast_mode;
    /** 有头模式*/
    public int modeCF;
    /** 转发遥控跟随*/
    public int rF_follow;
    /** 定点模式*/
    public int modeGps;
    /** 云台微调*/
    public int pTZadj;

    /** 电池电压*/
    public int BatVal;
    /** 急停警告*/
    public int faststop;
    /** 地磁强制校准*/
    public int magsteng;

    /** GPS卫星数量*/
    public int GpsNum;
    /** GPS定位状态*/
    public int GpsFine;
    /** GPS质量标志*/
    public int GpsQuality;

    /**
     * Camera and VideoOn are separate values: toString labels Camera as the video command and
     * VideoOn as the video state, while Photo is labelled as the photo command.
     */
    public int Camera;
    public int Photo;
    /**
     * toString labels Takeoff as the take-off indicator, AutoLand as the auto-landing state and
     * LandFinish as landing complete.
     */
    public int Takeoff;
    public int FlyMode;
    public int AutoLand;
    public int LandFinish;
    public int VideoOn;

    /**
     * Held as 16-bit signed values, so negative angles keep their sign. An int assigned here needs
     * a cast and keeps only its low 16 bits.
     */
    public short AttitudeRoll;
    public short AttitudePitch;
    public short AttitudeYaw;

    /**
     * Joins the fields under Chinese labels for logging, starting with FlyMode and the three
     * attitude angles.
     */
    @Override
    public String toString() {
        return "LGPlaneBean{" +
                ", 飞行模式=" + FlyMode +
                "横滚角=" + AttitudeRoll +
                ", 俯仰角=" + AttitudePitch +
                ", 偏航角=" + AttitudeYaw +
                ", 陀螺仪正常=" + InsInitOk +
                ", 气压计正常=" + BaroInitOk +
                ", 罗盘正常=" + MagInitOk +
                ", GPS正常=" + GpsInitOk +
                ", 光流正常=" + FlowInitOk +
                ", 加计校准指示=" + InsCalib +
                ", 罗盘X校准指示=" + MagXYCalib +
                ", 地磁校准超时=" + OverTime +
                ", 遥控器状态=" + RFok +
                ", 校准进度=" + CalibProgress +
                ", 电池电压=" + BatVal +
                ", 低电报警=" + LowBat +
                ", 温度报警=" + TempOver +
                ", 堵转报警=" + CurrOver +
                ", 锁定状态=" + Armed +
                ", 返航状态=" + GoHomeStatu +
                ", 拍照指令=" + Photo +
                ", 摄像指令=" + Camera +
                ", 摄像状态=" + VideoOn +
                ", 起飞指示=" + Takeoff +
                ", 自动降落状态=" + AutoLand +
                ", 降落完成=" + LandFinish +
                ", 卫星颗数=" + GpsNum +
                ", GPS定位=" + GpsFine +
                ", GPS质量=" + GpsQuality +
                ", 定点模式=" + modeGps +
                ", 转发遥控跟随=" + rF_follow +
                ", 速度模式=" + fast_mode +
                ", 有头模式=" + modeCF +
                ", 地磁强制校准=" + magsteng +
                ", 限距警告=" + Diswarning +
                ", 限高警告=" + Highwarning +
                ", 急停警告=" + faststop +
                '}';
    }
}
