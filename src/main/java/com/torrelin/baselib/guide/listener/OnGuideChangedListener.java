/*
 * Controller calls onShowed once after the first page is attached. At the end it fires both
 * onRemoved overloads, the short one first.
 */
package com.torrelin.baselib.guide.listener;

import com.torrelin.baselib.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);

    /**
     * @param isMenuShowing    show(isMenuShowing) 时传入的值
     * @param needAnimation    由用户点击结束
     * @param isTopMenuDismiss 之后点击菜单外是否可以关闭菜单
     */
    void onRemoved(Controller controller, boolean isMenuShowing, boolean needAnimation, boolean isTopMenuDismiss);
}
