/*
 * Adds status bar toggling to BaseActivity by setting or clearing the window's fullscreen flag.
 */
package com.torrelin.baselib.base;

import android.view.WindowManager;

/**
 * 为返回结果而打开的界面
 */
public class BaseForResultActivity extends BaseActivity {

    /**
     * 显示或隐藏状态栏
     */
    public void setStateBarShow(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
