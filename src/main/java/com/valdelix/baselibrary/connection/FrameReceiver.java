/*
 * A one-shot thread: call both setters before start(), because run() reads the two fields once and
 * passes them to BaseApplication.remotePhoto.
 */
package com.valdelix.baselibrary.connection;

import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 让设备把当前画面拍到卡上（远程拍照）
 */
public class FrameReceiver extends Thread {
    private String fileName;
    private boolean streaming;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    @Override
    public void run() {
        BaseApplication.getInstance().remotePhoto(streaming, fileName);
    }
}
