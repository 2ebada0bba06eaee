/*
 * Mutable command record that LG_DATA.getSendBytes hands to native code for serialization, so its
 * fields must be set before that call. Roll, Pitch, Acc, Yaw and FollowRoll start at 128, Speed at
 * SPEED_MIDDLE and Length at 20; the remaining flags start at 0.
 */
package com.talnoria;

public class LG_SEND {
    public int Head = LG_DATA.SEND_HEAD;
    public int Length = 20;
    public int Roll = 128;
    public int Pitch = 128;
    public int Acc = 128;
    public int Yaw = 128;
    public int Land;
    public int FastStop;
    public int GyroCalibration;
    public int Rotate;
    public int LightCtrl;
    public int HandDetect;
    public int Lock;
    public int NoHead;
    public int Speed = LG_DATA.SPEED_MIDDLE;
    /**
     * Left at 0, which equals LG_DATA.RESOLUTION_VGA; RESOLUTION_720P is 1.
     */
    public int Resolution;
    public int LowSpeedMode;
    public int NewMode;
    public int Flag;
    public int FollowPitch;//转发俯仰速度
    public int FollowYaw;//转发航向速度
    public int FollowAcc;//转发基准高度速度
    public int FollowRoll = 128;//转发横滚速度
    /**
     * getSendBytes writes the SEND_END constant into the final byte itself, so changing this field
     * alone does not change that byte.
     */
    public int End = LG_DATA.SEND_END;

    @Override
    public String toString() {
        return "LG_SEND{" +
                "Head=" + Head +
                ", Length=" + Length +
                ", Roll=" + Roll +
                ", Pitch=" + Pitch +
                ", Acc=" + Acc +
                ", Yaw=" + Yaw +
                ", Land=" + Land +
                ", FastStop=" + FastStop +
                ", GyroCalibration=" + GyroCalibration +
                ", Rotate=" + Rotate +
                ", LightCtrl=" + LightCtrl +
                ", HandDetect=" + HandDetect +
                ", Lock=" + Lock +
                ", NoHead=" + NoHead +
                ", Speed=" + Speed +
                ", Resolution=" + Resolution +
                ", LowSpeedMode=" + LowSpeedMode +
                ", NewMode=" + NewMode +
                ", Flag=" + Flag +
                ", FollowPitch=" + FollowPitch +
                ", FollowYaw=" + FollowYaw +
                ", FollowAcc=" + FollowAcc +
                ", FollowRoll=" + FollowRoll +
                ", End=" + End +
                '}';
    }
}
