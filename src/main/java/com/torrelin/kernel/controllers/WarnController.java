/*
 * Builds a warning list from the latest telemetry and shows it one warning per line, hiding the
 * view when none apply. Each errorShow first clears the shared StringBuilder, so only flags from
 * the current packet remain. add appends in a fixed order, and show sets visibility from the
 * result.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.R;

/**
 * 故障警告：有故障时显示，每行一个
 */
public class WarnController extends BaseController {
    private TextView tvWarn;
    private final StringBuilder warnings = new StringBuilder();

    public WarnController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvWarn = (TextView) view;
    }

    public void errorShow(LG_RECV recv) {
        warnings.setLength(0);
        add(recv.isLowPower, R.string.warn_low_battery);
        add(recv.isGyroErr, R.string.warn_gyro);
        add(recv.isPressErr, R.string.warn_barometer);
        add(recv.isOptFlowErr, R.string.warn_optical_flow);
        add(recv.isStuckErr, R.string.warn_motor);
        show();
    }

    public void errorShow(LGPlaneBean plane) {
        warnings.setLength(0);
        // The plane bean uses integer flags; any non-zero value counts as a fault.
        add(plane.LowBat != 0, R.string.warn_low_battery);
        add(plane.TempOver != 0, R.string.warn_temperature);
        add(plane.CurrOver != 0, R.string.warn_motor);
        add(plane.faststop != 0, R.string.warn_emergency_stop);
        show();
    }

    private void add(boolean error, int text) {
        if (error) {
            // A newline goes only between entries, so low battery plus motor gives two lines with
            // no trailing break.
            warnings.append(warnings.length() > 0 ? "\n" : "").append(getContext().getString(text));
        }
    }

    private void show() {
        tvWarn.setText(warnings);
        setVisibility(warnings.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
