/*
 * Thin wrappers over android.util.Log.e, with a fixed tag when none is given.
 */
package com.torrelin.baselib;

import android.util.Log;

public class DDLog {
    private static final String TAG = "baselib";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
