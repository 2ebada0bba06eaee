/*
 * A fluent builder collects guide pages and an optional listener, then hands them to a Controller,
 * which starts showing them at once. Pages appear in the order they were added. The builder's own
 * list is passed on without copying, so pages added after show() change what the running
 * controller sees. With no pages, show() draws nothing and fires no callback.
 */
package com.torrelin.baselib.guide;

import android.app.Activity;

import com.torrelin.baselib.guide.core.Controller;
import com.torrelin.baselib.guide.listener.OnGuideChangedListener;
import com.torrelin.baselib.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导：NewbieGuide.with(activity).addGuidePage(...).show(isMenuShowing)
 */
public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final List<GuidePage> pages = new ArrayList<>();
        private OnGuideChangedListener listener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /**
         * @param isMenuShowing 引导是否盖在打开的菜单上（结束时交给监听）
         */
        public Controller show(boolean isMenuShowing) {
            Controller controller = new Controller(activity, pages, listener, isMenuShowing);
            controller.show();
            return controller;
        }
    }
}
