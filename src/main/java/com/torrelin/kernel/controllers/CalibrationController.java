/*
 * Shows one blocking progress dialog while the aircraft reports that it is calibrating, then
 * reports the outcome once calibration ends. Both entry points turn their telemetry into the same
 * three inputs for update: whether calibration is running, the text to show and whether it
 * succeeded. The dialog and its text view are shared singleton state. They are built on the first
 * running report and dropped by onDestroy.
 */
package com.torrelin.kernel.controllers;

import android.widget.TextView;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.base.BaseSyncDialog;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.kernel.R;

/**
 * 校准：飞机报告校准中时显示等待框（罗盘校准带进度），结束时关闭并提示结果
 */
public class CalibrationController {
    private static final CalibrationController instance = new CalibrationController();
    private BaseSyncDialog dialog;
    private TextView tvProgress;

    public static CalibrationController getInstance() {
        return instance;
    }

    /**
     * 无 GPS 飞机的水平校准
     */
    public void startLevelCalibration(KernelActivity activity, LG_RECV recv) {
        update(activity, recv.isCalibration, activity.getString(R.string.calibrating_level), recv.isCalibrationSuccess);
    }

    /**
     * GPS 飞机的罗盘校准
     */
    public void startGPSCalibration(KernelActivity activity, LGPlaneBean plane) {
        // Compass calibration counts as running while MagXYCalib is nonzero and as successful when
        // OverTime is 0. CalibProgress is formatted into the text on every report.
        update(activity, plane.MagXYCalib != 0, activity.getString(R.string.calibrating_compass, plane.CalibProgress), plane.OverTime == 0);
    }

    private void update(KernelActivity activity, boolean calibrating, String text, boolean success) {
        if (calibrating) {
            // Later reports only replace the text, so one dialog lasts for the whole calibration.
            if (dialog == null) {
                dialog = new BaseSyncDialog(activity);
                tvProgress = new TextView(activity);
                tvProgress.setPadding(48, 48, 48, 48);
                dialog.setContentView(tvProgress);
                dialog.setCancelable(false);
                dialog.show();
            }
            tvProgress.setText(text);
        } else if (dialog != null) {
            onDestroy();
            ToastUtil.toast(activity, activity.getString(success ? R.string.calibration_done : R.string.calibration_failed));
        }
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
