package com.torrelin.baselib.configs;

import android.content.Context;

import com.torrelin.baselib.enums.NetworkType;

public class PhoneConfig {
    public static Context applicationContext;
    public static volatile NetworkType networkType = NetworkType.NONE;
    /** 手机在中国境内（定位结果为 gcj02） */
    public static boolean isInChinaHomeland;
}
