/*
 * Resends the TF format command once a second on the main thread until startSend(false) is called
 * or ten sends have gone out. After the tenth send it raises event 135 and stops.
 */
package com.torrelin.kernel.utils;

import android.os.Handler;
import android.os.Looper;

import com.torrelin.baselib.listener.EventDispatcher;
import com.valdelix.baselibrary.base.BaseApplication;

/**
 * 每秒发送一次格式化 SD 卡的命令，直到停止（设备回复 122 / 123 后由界面停止）；10 次没有回复发出 135
 */
public class SendTfFormatUtil {
    private static final SendTfFormatUtil instance = new SendTfFormatUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tries;

    private final Runnable send = new Runnable() {
        @Override
        public void run() {
            // tries counts sends: runs 0 to 9 send, and the eleventh run, about ten seconds after
            // start, finds 10 and raises 135 instead.
            if (tries++ >= 10) {
                EventDispatcher.get().sendEvent(135);
                return;
            }
            BaseApplication.getInstance().send(BaseApplication.CMD_TF_FORMAT, new byte[0]);
            handler.postDelayed(this, 1000);
        }
    };

    public static SendTfFormatUtil getInstance() {
        return instance;
    }

    public void startSend(boolean start) {
        // Removing first keeps only one loop running, so calling startSend(true) again restarts
        // the count.
        handler.removeCallbacks(send);
        if (start) {
            tries = 0;
            handler.post(send);
        }
    }
}
