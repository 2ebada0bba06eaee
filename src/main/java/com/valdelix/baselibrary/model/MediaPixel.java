/*
 * The exact size takePhoto scales a photo to, width by height.
 */
package com.valdelix.baselibrary.model;

/**
 * 照片、视频的像素
 */
public class MediaPixel {
    public int width;
    public int height;
}
