package com.torrelin.kernel.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * 截屏时的白色闪屏
 */
public class ScreenShotUtil {
    private static final ScreenShotUtil instance = new ScreenShotUtil();

    public static ScreenShotUtil getInstance() {
        return instance;
    }

    public void flashScreen(final View splash) {
        splash.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtil.exitAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splash.startAnimation(animation);
    }
}
