package com.talnoria.gps;

/**
 * GPS 飞机的设置（0x8A 回传，0x0A 发送）
 */
public class LGGetSettingBean {
    /** 新手模式 1 开 */
    public int upro_mode;
    /** 限高（米） */
    public short Maxhigh;
    /** 限距（米） */
    public short Maxdistance;
    /** 环绕速度（米/秒） */
    public int circlespeed;
    /** 环绕方向 1 左 0 右 */
    public int direction;
    /** 环绕半径（米） */
    public int circleradius;
}
