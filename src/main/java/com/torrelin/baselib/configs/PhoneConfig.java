/*
 * Process-wide mutable state kept in static fields. networkType is volatile, so a change written
 * on one thread is seen by readers on other threads.
 */
package com.torrelin.baselib.configs;

import android.content.Context;

import com.torrelin.baselib.enums.NetworkType;

public class PhoneConfig {
    public static Context applicationContext;
    public static volatile NetworkType networkType = NetworkType.NONE;
    /** 手机在中国境内（定位结果为 gcj02） */
    public static boolean isInChinaHomeland;
    /** 飞行界面在前台、已暂停 */
    public static boolean isKernelActivityRunning;
    public static boolean isKernelActivityPause;
}
