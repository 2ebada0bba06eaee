/*
 * Thin wrappers over android.util.Log under one fixed tag; print appends the varargs through
 * Arrays.toString, so print("x=", 1, 2) logs x=[1, 2].
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {
    private static final String TAG = "valdelix";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void print(String msg, Object... values) {
        Log.i(TAG, msg + Arrays.toString(values));
    }
}
