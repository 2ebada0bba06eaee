/*
 * Runs the intelligent flight panel, whose buttons either flip local command fields or pulse named
 * commands. GPS modes are gated by gpsReady, which only setLG_GpsData sets from live satellite
 * counts and disConnect clears. Flip and headless work without it. setTipController must run
 * before the panel is first made visible, because showing the panel slides the tips controller
 * out.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

/**
 * 智能飞行面板：GPS 飞机跟随、环绕、定点（GPS 信号好时），无 GPS 飞机翻滚、无头模式
 */
public class IntelligentModelController extends BaseController implements View.OnClickListener {
    private static final int[] IDS = {R.id.btn_follow, R.id.btn_surround, R.id.btn_point, R.id.btn_flip, R.id.btn_headless, R.id.btn_mode_close};
    private View btnHeadless;
    private TipsController tipsController;
    private TopLeftTipsController topLeftTipsController;
    private boolean gpsReady;

    public IntelligentModelController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        for (int id : IDS) {
            View button = view.findViewById(id);
            // Not every id in IDS is in every layout, so missing buttons are skipped.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        btnHeadless = view.findViewById(R.id.btn_headless);
    }

    public void setTipController(TipsController tipsController, TopLeftTipsController topLeftTipsController) {
        this.tipsController = tipsController;
        this.topLeftTipsController = topLeftTipsController;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            tipsController.transOutLeft();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FlightGpsCommand cmd = FlightMaster.cmd();
        if (id == R.id.btn_mode_close) {
            EventDispatcher.get().sendEvent(144);
        } else if (id == R.id.btn_flip) {
            cmd.pulse(LG_DATA.sendData, "Rotate");
        } else if (id == R.id.btn_headless) {
            // Flips NoHead between 0 and 1 locally. The button's selected state instead follows
            // the plane's own report in setStatus.
            LG_DATA.sendData.NoHead = LG_DATA.sendData.NoHead == 0 ? 1 : 0;
        } else if (!gpsReady) {
            topLeftTipsController.showGpsTip(getContext().getString(R.string.toast_gps_tips));
        } else {
            cmd.pulse(cmd.control, id == R.id.btn_follow ? "followMe" : id == R.id.btn_surround ? "circleFly" : "pointFly");
            // After a GPS mode is sent, the same event 144 as the close button is raised.
            EventDispatcher.get().sendEvent(144);
        }
    }

    public void setStatus(LG_RECV recv) {
        if (btnHeadless != null) {
            btnHeadless.setSelected(recv.isNoHead);
        }
    }

    /**
     * 卫星数不少于 6 时可以进入智能飞行
     */
    public void setLG_GpsData(LGPlaneBean plane) {
        gpsReady = plane.GpsNum >= 6;
    }

    public void disConnect() {
        gpsReady = false;
        setVisibility(View.GONE);
    }
}
