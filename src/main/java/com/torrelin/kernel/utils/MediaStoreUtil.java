/*
 * Asks the media scanner to index one file path; with no callback, the call returns without
 * reporting a result.
 */
package com.torrelin.kernel.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaStoreUtil {

    /**
     * 让系统相册收录这个文件
     */
    public static void refreshAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
