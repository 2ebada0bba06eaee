/*
 * Writes one log file per flight. record opens a new file, named from the start time, on the first
 * flying status, appends a line for every status while the file is open, and closes it after
 * writing the first non-flying status. The singleton's methods are synchronized, so calls from
 * several threads use the one writer one at a time.
 */
package com.torrelin.kernel.utils;

import com.torrelin.baselib.configs.PhoneConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 飞行日志：飞机起飞时开始，每个状态一行（时间、状态），降落时结束
 */
public class FlightLogRecorder {
    private static final FlightLogRecorder instance = new FlightLogRecorder();
    private Writer writer;

    public static FlightLogRecorder getInstance() {
        return instance;
    }

    /**
     * 日志目录
     */
    public static File getLogDir() {
        File dir = new File(PhoneConfig.applicationContext.getFilesDir(), "flight_logs");
        // The mkdirs result is ignored, so an existing directory is fine.
        dir.mkdirs();
        return dir;
    }

    public synchronized boolean isStart() {
        return writer != null;
    }

    /**
     * 收到飞机的状态时调用
     */
    public synchronized void record(boolean flying, Object status) {
        try {
            if (flying && writer == null) {
                String name = new SimpleDateFormat("'flight_'yyyyMMdd_HHmmss'.log'", Locale.US).format(new Date());
                writer = new FileWriter(new File(getLogDir(), name));
            }
            // A non-flying status with no open file writes nothing.
            if (writer != null) {
                // Each line is epoch milliseconds, a space and status.toString().
                writer.write(System.currentTimeMillis() + " " + status + "\n");
                if (!flying) {
                    stop();
                }
            }
        } catch (IOException e) {
            // A failed open leaves writer null, so the next flying status tries again.
            DDLog.e("flight log: " + e);
        }
    }

    public synchronized void stop() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                DDLog.e("flight log: " + e);
            }
            // Cleared even if close failed, so the next flight opens a fresh file.
            writer = null;
        }
    }
}
