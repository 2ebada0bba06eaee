/*
 * Repeats a callback on a Handler with a fixed delay, and the first run comes one delay after
 * start. start is ignored while the timer runs, and stop cancels the pending run.
 */
package com.torrelin.kernel.utils;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class CustomTimer {
    private AtomicBoolean isStart = new AtomicBoolean(false);
    /**
     * Bound to the Looper of the thread that constructs the timer, and the callbacks run there.
     */
    private Handler handler = new Handler();
    private Runnable timeRunnable;

    public void start(final long recycleTime, final Callback callback) {
        if (!isStart.get()) {
            timeRunnable = new Runnable() {
                @Override
                public void run() {
                    // The next run is posted only after the callback returns; if the callback
                    // throws, the exception is swallowed and no further run is scheduled.
                    try {
                        callback.callback();
                        handler.postDelayed(this, recycleTime);
                    } catch (Exception e) {

                    }
                }
            };
            handler.postDelayed(timeRunnable, recycleTime);
            isStart.set(true);
        }
    }

    public void stop() {
        if (isStart.get()) {
            try {
                handler.removeCallbacks(timeRunnable);
                isStart.set(false);
            } catch (Exception e) {

            }
        }
    }

    public interface Callback {
        void callback();
    }
}
