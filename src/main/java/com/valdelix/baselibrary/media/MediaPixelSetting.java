/*
 * Holds one process-wide MediaPixel; takePhoto scales to it only when MediaConfig.pixelEnabled is
 * set, and a null value means no scaling.
 */
package com.valdelix.baselibrary.media;

import com.valdelix.baselibrary.model.MediaPixel;

public class MediaPixelSetting {
    private static MediaPixel pixel;

    public static void setPixel(MediaPixel mediaPixel) {
        pixel = mediaPixel;
    }

    public static MediaPixel getPixel() {
        return pixel;
    }
}
