/*
 * Runs the settings panel, built over a ViewStub, with three tabs: basic settings through
 * Setting1Controller, sensor calibration, and about through Setting5Controller. Telemetry arrives
 * through the setSettingNValue methods. Page 1 data is kept in setting1Value and written by
 * updateSetting both on arrival and on every tab switch, so data received before the panel is set
 * up still reaches the page. setVisibility is overridden to reset the change flag and tips
 * whenever the panel opens or closes.
 */
package com.torrelin.kernel.controllers.settings;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.logan.flight.FlightConfig;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGGetSettingBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.torrelin.kernel.controllers.BaseController;

/**
 * 设置：页 1 基本设置（Setting1Controller），页 3 传感器校准，页 5 关于。关闭时发出 113
 */
public class SettingController extends BaseController implements View.OnClickListener, BaseController.OnBackClickListener {
    private Setting1Controller setting1Controller;
    private Setting5Controller setting5Controller;
    private View pageSensor;
    private TextView tvCalibration;
    /** 最后收到的页 1 数据（LG_RECV 或 LGGetSettingBean），页展开后再填入 */
    private Object setting1Value;

    public SettingController(AppCompatActivity activity, ViewStub viewStub) {
        super(activity, viewStub);
    }

    @Override
    public void initView(View view) {
        // The child controllers need the activity, which is taken from getContext().
        AppCompatActivity activity = (AppCompatActivity) getContext();
        // Setting1Controller is handed this as its back listener, and onBack hides the whole
        // settings panel.
        setting1Controller = new Setting1Controller(activity, (ViewStub) view.findViewById(R.id.stub_setting1), this);
        setting5Controller = new Setting5Controller(activity, view.findViewById(R.id.page_about));
        pageSensor = view.findViewById(R.id.page_sensor);
        tvCalibration = view.findViewById(R.id.tv_calibration_state);
        // The three tabs and the gyro button share onClick, which tells them apart by id.
        for (int id : new int[]{R.id.tv_tab_basic, R.id.tv_tab_sensor, R.id.tv_tab_about, R.id.btn_gyro_calibrate}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Starts on the basic tab each time the view is set up.
        showPage(R.id.tv_tab_basic);
    }

    @Override
    public void setVisibility(int visibility) {
        // Reads the state before super changes it, so the block below runs only on a real change:
        // setting GONE twice sends 113 once.
        boolean wasVisible = getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);
        if (wasVisible != (visibility == View.VISIBLE)) {
            // 打开和关闭时都收起提示，每次打开后第一次改动再提示
            setting1Controller.dismiss();
            FlightConfig.isSettingDataChange = false;
            if (wasVisible) {
                // 设置在关闭时发给飞机（113）
                EventDispatcher.get().sendEvent(113);
            }
        }
    }

    @Override
    public void onBack() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gyro_calibrate) {
            // Calibration sends two pulses, one on LG_DATA.sendData and one on the control
            // channel; its progress comes back through setSetting3Value.
            FlightMaster.cmd().pulse(LG_DATA.sendData, "GyroCalibration");
            FlightMaster.cmd().pulse(FlightMaster.cmd().control, "levelCor");
        } else {
            // Any other clicked id is a tab id and goes to showPage.
            showPage(v.getId());
        }
    }

    private void showPage(int tab) {
        // Each tab id makes exactly one page visible; an unknown id hides all three.
        setting1Controller.setVisibility(tab == R.id.tv_tab_basic ? View.VISIBLE : View.GONE);
        pageSensor.setVisibility(tab == R.id.tv_tab_sensor ? View.VISIBLE : View.GONE);
        setting5Controller.setVisibility(tab == R.id.tv_tab_about ? View.VISIBLE : View.GONE);
        updateSetting();
    }

    public void setSetting1Value(LG_RECV recv) {
        setting1Value = recv;
        updateSetting();
    }

    /**
     * GPS 飞机还没有回传设置时为 null，页 1 保持原样
     */
    public void setSetting1Value(LGGetSettingBean bean) {
        if (bean != null) {
            setting1Value = bean;
            updateSetting();
        }
    }

    public void setSetting3Value(LG_RECV recv) {
        // tvCalibration and setting5Controller stay null until initView runs, so values arriving
        // earlier are dropped, unlike page 1 data, which is stored.
        if (tvCalibration != null) {
            tvCalibration.setText(recv.isCalibration ? R.string.calibrating_level : R.string.status_ready);
        }
    }

    public void setSetting5Value(LG_RECV recv) {
        if (setting5Controller != null) {
            setting5Controller.updateData(recv);
        }
    }

    public Setting5Controller getSetting5value() {
        return setting5Controller;
    }

    /**
     * 把最后收到的数据填入页 1
     */
    public void updateSetting() {
        // Before initView the value stays stored and is applied by the first showPage.
        if (setting1Controller == null) {
            return;
        }
        // A field holding neither type, such as null, changes nothing.
        if (setting1Value instanceof LGGetSettingBean) {
            setting1Controller.updateData((LGGetSettingBean) setting1Value);
        } else if (setting1Value instanceof LG_RECV) {
            setting1Controller.updateData((LG_RECV) setting1Value);
        }
    }
}
