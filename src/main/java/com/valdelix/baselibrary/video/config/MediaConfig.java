/*
 * Static, process-wide photo settings that takePhoto reads on each call. The setters only assign,
 * so a change applies from the next photo. Everything starts unset: pixelEnabled is false and
 * mediaSave and the listener are null, so by default photos are saved on the phone only, at the
 * captured size, with no callback.
 */
package com.valdelix.baselibrary.video.config;

import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.model.Watermark;

/**
 * 下一次拍照的设置
 */
public class MediaConfig {
    public static boolean pixelEnabled;
    public static MediaSave mediaSave;
    public static Watermark watermark;
    public static OnPhotographListener photographListener;

    public static void setPixelEnabled(boolean enabled) {
        pixelEnabled = enabled;
    }

    public static void setMediaSave(MediaSave save) {
        mediaSave = save;
    }

    public static void setWatermark(Watermark mark) {
        watermark = mark;
    }

    public static void setPhotographListener(OnPhotographListener listener) {
        photographListener = listener;
    }
}
