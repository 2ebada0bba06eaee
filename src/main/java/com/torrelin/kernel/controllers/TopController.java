package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

import java.util.Locale;

/**
 * 顶部状态栏：连接状态、电池、Wi-Fi、GPS、手势模式、设置
 */
public class TopController extends BaseController implements View.OnClickListener {
    private TextView tvStatus, tvBattery, tvWifi, tvGps;
    private View ivGesture;

    public TopController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvStatus = view.findViewById(R.id.tv_device_status);
        tvBattery = view.findViewById(R.id.tv_battery);
        tvWifi = view.findViewById(R.id.tv_wifi);
        tvGps = view.findViewById(R.id.tv_gps);
        ivGesture = view.findViewById(R.id.iv_gesture);
        view.findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.get().sendEvent(112);
    }

    /**
     * @param status 为 null 时显示未连接
     */
    public void setDeviceStatus(String status) {
        tvStatus.setText(status != null ? status : getContext().getString(R.string.status_disconnected));
    }

    public void setWifiLevel(int level) {
        tvWifi.setText(getContext().getString(R.string.wifi_level, level));
    }

    public void refreshUI(LG_RECV recv) {
        if (recv == null) {
            tvBattery.setText("--");
            setDeviceStatus(null);
        } else {
            // Locale.US keeps a dot as the decimal separator in any phone language, with one
            // decimal place.
            tvBattery.setText(String.format(Locale.US, "%.1fV", recv.Voltage));
            setDeviceStatus(getContext().getString(recv.isFlying ? R.string.status_flying : R.string.status_ready));
        }
    }

    public void refreshGpsUI(LGPlaneBean plane) {
        // A null plane only resets the GPS count; battery and status keep their last values,
        // unlike refreshUI.
        if (plane == null) {
            tvGps.setText("--");
        } else {
            // BatVal is divided by 100 before formatting, so 1234 shows as 12.3V.
            tvBattery.setText(String.format(Locale.US, "%.1fV", plane.BatVal / 100f));
            tvGps.setText(getContext().getString(R.string.gps_count, plane.GpsNum));
            // Only Armed equal to 2 counts as flying; any other value shows ready.
            setDeviceStatus(getContext().getString(plane.Armed == 2 ? R.string.status_flying : R.string.status_ready));
        }
    }

    public void showGesture(boolean show) {
        ivGesture.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
