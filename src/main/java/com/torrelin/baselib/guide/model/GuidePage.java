/*
 * Mutable page settings with chainable setters; Controller reads them directly through the public
 * fields.
 */
package com.torrelin.baselib.guide.model;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.torrelin.baselib.guide.listener.OnLayoutInflatedListener;

/**
 * 引导的一页：遮罩颜色、高亮的视图和旁边的说明、点击规则、进出动画
 */
public class GuidePage {
    public View highLight;
    public RelativeGuide relativeGuide;
    public Animation enterAnimation, exitAnimation;
    /**
     * By default a tap outside advances. canClick and clickThrough start false, so a tap inside
     * the highlight is also governed by this flag.
     */
    public boolean everywhereCancelable = true;
    /** 点击高亮区域结束这一页；同时点击到下面的视图 */
    public boolean canClick, clickThrough;
    /**
     * The default overlay is translucent black; drawColor paints any ARGB int given here over
     * everything but the highlight.
     */
    public int backgroundColor = Color.argb(0xB0, 0, 0, 0);
    public OnLayoutInflatedListener onLayoutInflatedListener;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * Both are set together. Controller reads relativeGuide.padding whenever a highlight is set,
     * and a null relativeGuide means no explanation is inflated.
     */
    public GuidePage addHighLight(View view, RelativeGuide relativeGuide) {
        this.highLight = view;
        this.relativeGuide = relativeGuide;
        return this;
    }

    public GuidePage setEnterAnimation(Animation animation) {
        enterAnimation = animation;
        return this;
    }

    public GuidePage setExitAnimation(Animation animation) {
        exitAnimation = animation;
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        everywhereCancelable = cancelable;
        return this;
    }

    /**
     * @param canClick     是否能点击（高亮区域）
     * @param clickThrough 是否能点击穿透
     */
    public GuidePage setShowCanClick(boolean canClick, boolean clickThrough) {
        this.canClick = canClick;
        this.clickThrough = clickThrough;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        onLayoutInflatedListener = listener;
        return this;
    }
}
