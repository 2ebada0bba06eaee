package com.torrelin.baselib.configs;

import android.content.Context;

public class PhoneConfig {
    public static Context applicationContext;
}
