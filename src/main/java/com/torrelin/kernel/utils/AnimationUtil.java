/*
 * Plays slide and fade animations, all 300 ms long, and keeps a view's visibility in step with
 * them. show sets VISIBLE before starting so the entry is seen, and hide sets GONE only when the
 * exit ends. hide wraps the caller's listener so that GONE is applied before the caller's
 * onAnimationEnd runs.
 */
package com.torrelin.kernel.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 视图的进出动画：进入前显示，退出后隐藏（GONE）
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    public static void transInTop(View view) {
        transInTop(view, null);
    }

    public static void transInTop(View view, Animation.AnimationListener listener) {
        show(view, translate(-1, 0), listener);
    }

    public static void transOutTop(View view) {
        transOutTop(view, null);
    }

    public static void transOutTop(View view, Animation.AnimationListener listener) {
        hide(view, translate(0, -1), listener);
    }

    /**
     * The bottom variants take no listener.
     */
    public static void transInBottom(View view) {
        show(view, translate(1, 0), null);
    }

    public static void transOutBottom(View view) {
        hide(view, translate(0, 1), null);
    }

    /**
     * Fade only: the caller starts it and handles visibility, unlike the slide helpers.
     */
    public static Animation enterAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation exitAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * Values are fractions of the view's own height: -1 is one full height above its laid-out
     * place, 1 is one height below and 0 is in place; X never moves.
     */
    private static Animation translate(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    private static void show(View view, Animation animation, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        // This replaces any listener set earlier on the animation, and null removes it.
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * 播放退出动画，结束后隐藏（GONE）
     */
    public static void hide(final View view, Animation animation, final Animation.AnimationListener listener) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set before the caller's end callback, so that callback already sees the
                // view hidden.
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            // Repeat events are not forwarded to the caller's listener.
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
