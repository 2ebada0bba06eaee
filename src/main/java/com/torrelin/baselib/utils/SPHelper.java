package com.torrelin.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrelin.baselib.configs.PhoneConfig;

/**
 * 应用的设置（SharedPreferences）
 */
public class SPHelper {
    private static final SPHelper instance = new SPHelper();

    public static SPHelper getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return PhoneConfig.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 手机最后的位置 {lat, lng}，没有时为 null
     */
    public double[] getLastLocation() {
        SharedPreferences sp = sp();
        if (!sp.contains("last_lat")) {
            return null;
        }
        return new double[]{Double.longBitsToDouble(sp.getLong("last_lat", 0)), Double.longBitsToDouble(sp.getLong("last_lng", 0))};
    }

    public void setLastLocation(double lat, double lng) {
        sp().edit().putLong("last_lat", Double.doubleToRawLongBits(lat)).putLong("last_lng", Double.doubleToRawLongBits(lng)).apply();
    }

    /**
     * 飞机是否为无 GPS 的类型（由飞机的回传决定）
     */
    public boolean getNoGpsFlightType() {
        return sp().getBoolean("no_gps_flight_type", false);
    }

    public void setNoGpsFlightType(boolean noGps) {
        sp().edit().putBoolean("no_gps_flight_type", noGps).apply();
    }

    /**
     * 由 SN 得到的产品类型，未知时为 null
     */
    public String getProductClass() {
        return sp().getString("product_class", null);
    }

    public void setProductClass(String productClass) {
        sp().edit().putString("product_class", productClass).apply();
    }
}
