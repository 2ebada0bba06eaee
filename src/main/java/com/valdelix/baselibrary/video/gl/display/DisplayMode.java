package com.valdelix.baselibrary.video.gl.display;

/**
 * 视频显示模式
 */
public class DisplayMode {
}
