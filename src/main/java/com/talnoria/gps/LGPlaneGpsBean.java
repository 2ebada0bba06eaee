/*
 * Keeps the raw integers as decoded and scales them on read: airplaneLat 225000000 returns 22.5
 * degrees, and altitude 153 returns 15.3 metres.
 */
package com.talnoria.gps;

/**
 * GPS 飞机的位置（0x8C 回传）。经纬度单位 1e-7 度，高度 0.1 米，速度 0.1 米/秒
 */
public class LGPlaneGpsBean {
    public int airplaneLat;
    public int airplaneLon;
    public int homeLat;
    public int homeLon;
    public int altitude;
    public int speed;

    public float getAirplaneLat() {
        return airplaneLat / 1e7f;
    }

    public float getAirplaneLon() {
        return airplaneLon / 1e7f;
    }

    public float getHomeLat() {
        return homeLat / 1e7f;
    }

    public float getHomeLon() {
        return homeLon / 1e7f;
    }

    public float getAltitude() {
        return altitude / 10f;
    }

    public float getSpeed() {
        return speed / 10f;
    }
}
