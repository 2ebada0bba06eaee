/*
 * Runs the left sidebar, which sends take-off, landing and return-home pulses. The take-off/land
 * button keeps no state of its own. isFlying comes from setUpDown, which callers feed, and it
 * picks both the label and the command the next click sends.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.R;

/**
 * 左边栏：一键起飞 / 降落、一键返航（GPS 飞机）
 */
public class LeftController extends BaseController implements View.OnClickListener {
    private TextView btnTakeOffLand;
    private View btnGoHome;
    private boolean isFlying;

    public LeftController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        btnTakeOffLand = view.findViewById(R.id.btn_take_off_land);
        btnGoHome = view.findViewById(R.id.btn_go_home);
        btnTakeOffLand.setOnClickListener(this);
        btnGoHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FlightGpsCommand cmd = FlightMaster.cmd();
        if (v.getId() == R.id.btn_go_home) {
            // Return home is always pulsed on cmd.control, whatever the aircraft type.
            cmd.pulse(cmd.control, "goHome");
        } else if (SPHelper.getInstance().getNoGpsFlightType()) {
            cmd.pulse(LG_DATA.sendData, isFlying ? "Land" : "Lock");
        } else if (isFlying) {
            cmd.pulse(cmd.control, "autoLand");
        } else {
            cmd.pulse(cmd.control, "lockUnlock");
            cmd.pulse(cmd.control, "autoTakeoff");
        }
    }

    public void setUpDown(boolean isFlying) {
        this.isFlying = isFlying;
        btnTakeOffLand.setText(isFlying ? R.string.land : R.string.take_off);
    }

    public void setIvGoHomeShow(boolean show) {
        btnGoHome.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 遥控器连接时屏幕上的按钮不可用
     */
    public void remoteConnectedBtnDisable(boolean disable) {
        btnTakeOffLand.setEnabled(!disable);
        btnGoHome.setEnabled(!disable);
    }
}
