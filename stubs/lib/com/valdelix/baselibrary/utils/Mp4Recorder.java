package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the video SDK's display recorder (native, not served): it records the frames as
 * shown (displayAccurately) into a second video file under SAVE_PATH. No video stream reaches the
 * phone here, so the file is opened at start and closed at stop with the frames it got: none.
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
