/*
 * Holds only the callback type that reports a delete's outcome.
 */
package com.torrelin.baselib.utils;

public class MediaFileUtils {

    public interface OnDeleteResultListener {
        void onResult(boolean success);
    }
}
