/*
 * Stateless singleton: isDialogShowing returns a constant false, and there is nothing to start or
 * stop.
 */
package com.torrelin.kernel.utils;

/**
 * 固件下载：下载框显示时飞行界面不响应返回键。这里没有固件下载，下载框不会显示
 */
public class FwDownloadManager {
    private static final FwDownloadManager instance = new FwDownloadManager();

    public static FwDownloadManager getInstance() {
        return instance;
    }

    public boolean isDialogShowing() {
        return false;
    }
}
