/*
 * Drives a tip bar that briefly shows the new speed gear when it changes, plus an emergency-stop
 * dialog shown once. Both tipsSwitchSpeedModel overloads feed speed(), which compares the reading
 * with the last one and posts a hide Runnable on the tip view. resetEmergencyStop closes the
 * dialog and forgets both the dialog and the last gear, so the next stop builds a new dialog and
 * the next gear reading counts as the first.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.kernel.R;
import com.torrelin.kernel.view.dialog.GeneralDialog;

/**
 * 提示条：速度档位改变时显示 2 秒；急停的提示框
 */
public class TipsController extends BaseController {
    private TextView tvTip;
    /**
     * -1 marks that no reading has arrived yet, so speed() stores the first reading without
     * showing the tip.
     */
    private int lastSpeed = -1;
    private GeneralDialog dialog;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            transOutLeft();
        }
    };

    public TipsController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvTip = (TextView) view;
    }

    public void tipsSwitchSpeedModel(LGPlaneBean plane) {
        speed(plane.fast_mode);
    }

    public void tipsSwitchSpeedModel(LG_RECV recv) {
        speed(recv.speed);
    }

    private void speed(int speed) {
        if (lastSpeed != -1 && speed != lastSpeed) {
            tvTip.setText(getContext().getString(R.string.tip_speed, speed));
            tvTip.setVisibility(View.VISIBLE);
            // Cancels a pending hide, so that changes coming quickly, say gear 1 then 2 within a
            // second, keep the bar up for a full 2000 ms after the last change.
            tvTip.removeCallbacks(hide);
            tvTip.postDelayed(hide, 2000);
        }
        lastSpeed = speed;
    }

    /**
     * 飞机急停后提示一次，直到 resetEmergencyStop
     */
    public void showEmergencyStopTip(KernelActivity activity) {
        if (dialog == null) {
            dialog = new GeneralDialog(activity, null, activity.getString(R.string.warn_emergency_stop), null, null, true, 1, null);
            dialog.show();
        }
    }

    public void resetEmergencyStop() {
        dismissPermissionDialog();
        dialog = null;
        lastSpeed = -1;
    }

    /**
     * 关闭提示条弹出的对话框
     */
    public void dismissPermissionDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void transOutLeft() {
        tvTip.setVisibility(View.GONE);
    }
}
