package com.logan.flight;

public class FlightConfig {
    /** 手机位置（wgs84） */
    public static double gpsLat, gpsLng;
    /** 手机朝向（距正北的度数）、定位精度、海拔 */
    public static short gpsDirection, gpsAccuracy, gpsAltitude;
}
