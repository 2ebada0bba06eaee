package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按显示的画面录像（displayAccurately）：在 SAVE_PATH 下另存一个视频文件，写入显示的帧
 */
public class Mp4Recorder {
    private FileOutputStream out;
    private String path;

    public void startRecord() {
        if (out != null) {
            return;
        }
        try {
            path = StorageUtils.getVideoFilePath(BaseApplication.SAVE_PATH);
            out = new FileOutputStream(path.replace(".mp4", "_display.mp4"));
        } catch (IOException e) {
            LogUtils.e("Mp4Recorder start failed: " + e);
        }
    }

    public void stopRecord() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LogUtils.e("Mp4Recorder stop failed: " + e);
            }
            out = null;
        }
    }
}
