/*
 * Fills the about page with the firmware version and serial number from an LG_RECV, or with -- in
 * both after a disconnect. Both go through format strings, so the labels come from resources and
 * only the value changes.
 */
package com.torrelin.kernel.controllers.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.torrelin.kernel.R;
import com.torrelin.kernel.controllers.BaseController;

/**
 * 设置页 5：关于飞机（固件版本、SN）
 */
public class Setting5Controller extends BaseController {
    private TextView tvVersion, tvSn;

    public Setting5Controller(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvVersion = view.findViewById(R.id.tv_version);
        tvSn = view.findViewById(R.id.tv_sn);
    }

    public void updateData(LG_RECV recv) {
        // recv must be non-null, since its fields are read directly.
        tvVersion.setText(getContext().getString(R.string.firmware_version, recv.getVersionCode()));
        tvSn.setText(getContext().getString(R.string.serial_number, recv.SN));
    }

    public void disConnected() {
        tvVersion.setText(getContext().getString(R.string.firmware_version, "--"));
        tvSn.setText(getContext().getString(R.string.serial_number, "--"));
    }
}
