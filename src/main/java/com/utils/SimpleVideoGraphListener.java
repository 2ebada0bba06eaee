/*
 * Recording callback base; both hooks do nothing by default.
 */
package com.utils;

/**
 * 录像开始、结束，path 为视频文件，name 为文件名
 */
public abstract class SimpleVideoGraphListener {

    public void onStart() {
    }

    public void onStop(String path, String name) {
    }
}
