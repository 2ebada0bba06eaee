package com.fh.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera module's native video SDK (com.fh.lib, not served). Its recorder writes
 * the stream it decodes into an MP4 file; here no video stream reaches the phone, so the file is
 * opened at start and closed at stop with the frames it got: none.
 */
public class FHSDK {
    public static long handle;
    private static FileOutputStream record;

    public static synchronized boolean startLocalRecordMP4Ex(long handle, int width, int height, int fps, String path) {
        if (record != null) {
            return false;
        }
        try {
            new File(path).getParentFile().mkdirs();
            record = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void stopLocalRecordMP4Ex(long handle) {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            record = null;
        }
    }
}
