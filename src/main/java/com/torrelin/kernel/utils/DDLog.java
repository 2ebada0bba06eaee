/*
 * Thin wrapper over android.util.Log that uses the tag kernel unless a tag is given; only e
 * accepts a custom tag.
 */
package com.torrelin.kernel.utils;

import android.util.Log;

public class DDLog {
    private static final String TAG = "kernel";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
