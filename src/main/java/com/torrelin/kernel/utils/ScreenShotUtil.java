/*
 * Flashes an overlay view: makes it visible, then fades it out over 300 ms through
 * AnimationUtil.hide, which sets it GONE at the end.
 */
package com.torrelin.kernel.utils;

import android.view.View;

/**
 * 截屏时的白色闪屏
 */
public class ScreenShotUtil {
    private static final ScreenShotUtil instance = new ScreenShotUtil();

    public static ScreenShotUtil getInstance() {
        return instance;
    }

    public void flashScreen(View splash) {
        splash.setVisibility(View.VISIBLE);
        AnimationUtil.hide(splash, AnimationUtil.exitAnimation(), null);
    }
}
