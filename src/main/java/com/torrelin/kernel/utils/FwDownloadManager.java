package com.torrelin.kernel.utils;

import android.app.Dialog;

/**
 * 固件下载：下载框显示时飞行界面不响应返回键
 */
public class FwDownloadManager {
    private static final FwDownloadManager instance = new FwDownloadManager();
    private Dialog dialog;

    public static FwDownloadManager getInstance() {
        return instance;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
