/*
 * Builds time-stamped file paths under a directory that it creates when needed.
 */
package com.valdelix.baselibrary.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils {

    /**
     * dir 下以时间命名的新视频文件，例如 VID_20261216_120000.mp4
     */
    public static String getVideoFilePath(String dir) {
        new File(dir).mkdirs();
        // Locale.US keeps the digits ASCII; two calls in the same second get the same name.
        String name = new SimpleDateFormat("'VID_'yyyyMMdd_HHmmss'.mp4'", Locale.US).format(new Date());
        return new File(dir, name).getAbsolutePath();
    }
}
