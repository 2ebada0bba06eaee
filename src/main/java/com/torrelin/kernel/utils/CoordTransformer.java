/*
 * Converts a GCJ-02 point to WGS-84 in one pass. It evaluates the offset polynomials at the given
 * point, scales them into degrees and subtracts them, returning the result as a LatLng.
 */
package com.torrelin.kernel.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换（国测局 gcj02 与 wgs84）
 */
public class CoordTransformer {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * gcj02 转 wgs84：减去在该点算出的偏移，误差在 1 米左右
     */
    public static LatLng gcj02ToWgs84(double lat, double lng) {
        // Offsets are measured from lng 105, lat 35. At that point x and y are 0 and every sine
        // and square-root term vanishes, so dLat starts at -100 and dLng at 300.
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Scales the raw offsets to degrees by dividing by the radius terms built from A and EE at
        // this latitude; longitude also divides by cos(lat), so its degree offset grows toward the
        // poles.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat - dLat, lng - dLng);
    }

    /**
     * A term shared by both offsets that depends only on x.
     */
    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }
}
