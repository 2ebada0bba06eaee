/*
 * Static flight settings and phone location shared across screens. Nothing here enforces the
 * height and distance ranges, so callers must clamp values before passing them on.
 */
package com.logan.flight;

public class FlightConfig {
    /** 限高、限距的范围（米） */
    public static final short MIN_HEIGHT = 10;
    public static final short MAX_HEIGHT = 120;
    public static final short MIN_DISTANCE = 10;
    public static final short MAX_DISTANCE = 500;

    /** 设置改变的提示已显示 */
    public static boolean isSettingDataChange;
    /** 屏幕摇杆模式 */
    public static boolean isRemoteMode;
    /** 定点飞行已结束、飞行时长（毫秒）、是否被中断 */
    public static boolean isPointFlyFinished;
    public static long flightFlyTime;
    public static boolean isInterruptFly;

    /** 手机位置（wgs84） */
    public static double gpsLat, gpsLng;
    /** 手机朝向（距正北的度数）、定位精度、海拔 */
    public static short gpsDirection, gpsAccuracy, gpsAltitude;
}
