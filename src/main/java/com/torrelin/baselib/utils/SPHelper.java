/*
 * A singleton wrapper over one private preferences file, where each setting has its own key. Every
 * call fetches the file through PhoneConfig.applicationContext, so that field must be set before
 * first use. Writes use apply(), which updates the in-memory values at once and saves to disk in
 * the background.
 */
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
        // Doubles are stored as raw long bits, so no precision is lost as it would be with
        // putFloat. Only last_lat is checked for presence because setLastLocation always writes
        // both keys together.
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
        // Returns null until setProductClass has stored a value.
        return sp().getString("product_class", null);
    }

    public void setProductClass(String productClass) {
        sp().edit().putString("product_class", productClass).apply();
    }

    /** 第一次进入飞行界面（显示引导） */
    public boolean getAppFirstEnterMain() {
        // Defaults to true, so a fresh install counts as a first entry until false is written.
        return sp().getBoolean("app_first_enter_main", true);
    }

    public void setAppFirstEnterMain(boolean first) {
        sp().edit().putBoolean("app_first_enter_main", first).apply();
    }

    /** 第一次进入主界面（显示引导） */
    public boolean getFirstEnterMain() {
        // Kept under a separate key from the flight-screen flag, so each guide is shown once on
        // its own.
        return sp().getBoolean("first_enter_main", true);
    }

    public void setFirstEnterMain(boolean first) {
        sp().edit().putBoolean("first_enter_main", first).apply();
    }

    /** true 时同时显示英制单位 */
    public boolean getUnitsType() {
        // Defaults to false when the key has never been written.
        return sp().getBoolean("units_imperial", false);
    }

    /** 飞机最后的位置 */
    public void setLongitude(float lng) {
        // Stored as floats, unlike the phone location, so these coordinates keep only float
        // precision.
        sp().edit().putFloat("plane_lng", lng).apply();
    }

    public void setLatitude(float lat) {
        sp().edit().putFloat("plane_lat", lat).apply();
    }

    /** 选择的机型，未选择时为 null */
    public String getFlightModel() {
        // Returns null until a model has been stored.
        return sp().getString("flight_model", null);
    }

    public void setFlightModel(String model) {
        sp().edit().putString("flight_model", model).apply();
    }
}
