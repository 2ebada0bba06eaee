/*
 * Shows guide pages one at a time as a full-screen overlay added to the activity's content frame.
 * Each page gets a fresh GuideLayout that dims everything except the highlighted view's rectangle
 * and places the inflated explanation layout beside it. Touches on the overlay decide whether to
 * advance. index holds the current page and layout holds the attached overlay; showPage must run
 * before next, because next reads both. After the last page the overlay is removed and the
 * listener gets both onRemoved calls.
 */
package com.torrelin.baselib.guide.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrelin.baselib.guide.listener.OnGuideChangedListener;
import com.torrelin.baselib.guide.model.GuidePage;

import java.util.List;

/**
 * 正在显示的引导：盖在界面上的遮罩，高亮区域不遮挡，说明布局放在它旁边；按点击规则一页页往下，最后移除
 */
public class Controller {
    private final Activity activity;
    private final List<GuidePage> pages;
    private final OnGuideChangedListener listener;
    private final boolean isMenuShowing;
    /**
     * The activity's android.R.id.content frame, which every overlay is added to and removed from.
     */
    private final ViewGroup content;
    private GuideLayout layout;
    private int index;

    public Controller(Activity activity, List<GuidePage> pages, OnGuideChangedListener listener, boolean isMenuShowing) {
        this.activity = activity;
        this.pages = pages;
        this.listener = listener;
        this.isMenuShowing = isMenuShowing;
        this.content = activity.findViewById(android.R.id.content);
    }

    public void show() {
        // An empty page list returns before anything is drawn, so onShowed is never called.
        if (pages.isEmpty()) {
            return;
        }
        showPage(0);
        if (listener != null) {
            listener.onShowed(this);
        }
    }

    private void showPage(int index) {
        this.index = index;
        // Removes the previous overlay first, so at most one GuideLayout is attached at a time.
        if (layout != null) {
            content.removeView(layout);
        }
        GuidePage page = pages.get(index);
        layout = new GuideLayout(activity, page);
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (page.relativeGuide != null) {
            // Inflated with attachToRoot false and then added as child 0, which is the child
            // onLayout passes to place().
            View guide = LayoutInflater.from(activity).inflate(page.relativeGuide.layout, layout, false);
            layout.addView(guide);
            if (page.onLayoutInflatedListener != null) {
                // The listener gets the inflated view and this controller, for example to wire
                // buttons inside the explanation.
                page.onLayoutInflatedListener.onLayoutInflated(guide, this);
            }
        }
        if (page.enterAnimation != null) {
            layout.startAnimation(page.enterAnimation);
        }
    }

    /**
     * Reached only from a tap on ACTION_UP. With 3 pages, index 0 and index 1 advance to the next
     * page, and index 2 removes the overlay.
     */
    private void next() {
        GuidePage page = pages.get(index);
        if (page.exitAnimation != null) {
            layout.startAnimation(page.exitAnimation);
        }
        if (index + 1 < pages.size()) {
            showPage(index + 1);
        } else {
            // 最后一页之后移除引导
            content.removeView(layout);
            layout = null;
            if (listener != null) {
                listener.onRemoved(this);
                // Passes isMenuShowing as both the first and the last argument, and needAnimation
                // as true, because every path here starts from a user tap.
                listener.onRemoved(this, isMenuShowing, true, isMenuShowing);
            }
        }
    }

    private class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Rect highLight = new Rect();

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            // Without this, a FrameLayout with no background skips onDraw and the dimming would
            // never appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // With no highlight, the rect stays empty: onDraw dims the whole screen, every tap
            // counts as outside, and the guide keeps FrameLayout's default placement.
            if (page.highLight == null) {
                return;
            }
            int[] view = new int[2], self = new int[2];
            page.highLight.getLocationInWindow(view);
            getLocationInWindow(self);
            int padding = page.relativeGuide.padding;
            // Converts window coordinates to overlay-local ones and grows the rect by padding.
            // Example: a view at window (100,200) of size 40x30, an overlay at (0,50) and padding
            // 8 give the rect (92,142,148,188).
            highLight.set(view[0] - self[0] - padding, view[1] - self[1] - padding,
                    view[0] - self[0] + page.highLight.getWidth() + padding, view[1] - self[1] + page.highLight.getHeight() + padding);
            if (getChildCount() > 0) {
                place(getChildAt(0));
            }
        }

        /**
         * 说明布局放在高亮区域的 gravity 一侧
         */
        private void place(View guide) {
            // Gravity is compared for equality, so combined flags such as LEFT|CENTER_VERTICAL
            // fall to the last branch and go below. The other axis is aligned to the highlight's
            // left or top edge. For LEFT, a left edge of 92, a width of 200 and marginRight 10
            // give x = -118.
            int gravity = page.relativeGuide.gravity;
            int x = highLight.left, y = highLight.top;
            if (gravity == Gravity.LEFT) {
                x = highLight.left - guide.getMeasuredWidth() - page.relativeGuide.marginRight;
            } else if (gravity == Gravity.RIGHT) {
                x = highLight.right + page.relativeGuide.marginLeft;
            } else if (gravity == Gravity.TOP) {
                y = highLight.top - guide.getMeasuredHeight() - page.relativeGuide.marginBottom;
            } else {
                y = highLight.bottom + page.relativeGuide.marginTop;
            }
            guide.layout(x, y, x + guide.getMeasuredWidth(), y + guide.getMeasuredHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The DIFFERENCE clip leaves the highlight undimmed. save and restore keep that clip
            // from affecting the children drawn after onDraw.
            canvas.save();
            if (!highLight.isEmpty()) {
                canvas.clipRect(highLight, Region.Op.DIFFERENCE);
            }
            canvas.drawColor(page.backgroundColor);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                // Every event is consumed, so touches never reach the views under the overlay;
                // only ACTION_UP decides what happens.
                return true;
            }
            // Event coordinates are local to the overlay, the same space as highLight.
            boolean inHighLight = highLight.contains((int) event.getX(), (int) event.getY());
            if (inHighLight && page.canClick) {
                // next() runs before performClick, so the next page's overlay, or none at all, is
                // already in place when the underlying view's click runs.
                next();
                if (page.clickThrough) {
                    page.highLight.performClick();
                }
            } else if (page.everywhereCancelable) {
                next();
            }
            return true;
        }
    }
}
