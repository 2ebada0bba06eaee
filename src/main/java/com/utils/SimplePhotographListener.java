/*
 * Callback base with an empty default, so callers override only what they need.
 */
package com.utils;

/**
 * 拍照结果，path 为照片文件，name 为文件名
 */
public abstract class SimplePhotographListener {

    public void onSuccess(String path, String name) {
    }
}
