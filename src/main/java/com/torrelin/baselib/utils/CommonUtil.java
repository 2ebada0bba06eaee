/*
 * Storage query helper.
 */
package com.torrelin.baselib.utils;

import android.os.StatFs;

import com.torrelin.baselib.LocalFileManager;

public class CommonUtil {

    /**
     * 媒体目录所在存储的剩余空间（MB）
     */
    public static long getSDFreeSize() {
        // Integer division truncates, so 1,572,864 free bytes give 1.
        return new StatFs(LocalFileManager.getInstance().getMediaDir()).getAvailableBytes() / 1024 / 1024;
    }
}
