/*
 * Labels the action mode in progress and sends the cancel command when its button is tapped.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * 动作模式（1 返航、2 跟随、3 环绕、4 定点）进行中的提示和取消按钮
 */
public class ActionCancelController extends BaseController implements View.OnClickListener {
    /**
     * Indexed by flyMode - 1, so mode 3 reads MODES[2], the surround string.
     */
    private static final int[] MODES = {R.string.mode_go_home, R.string.mode_follow, R.string.mode_surround, R.string.mode_point};
    private TextView tvMode;

    public ActionCancelController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvMode = view.findViewById(R.id.tv_action_mode);
        view.findViewById(R.id.btn_action_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap sends the same pulse on the control channel; the label is not changed here.
        FlightMaster.cmd().pulse(FlightMaster.cmd().control, "cancel");
    }

    public void cancelAction(int flyMode) {
        // tvMode stays null until initView runs, for example on a ViewStub not yet shown.
        // Out-of-range modes such as 0 or 5 leave the text unchanged.
        if (tvMode != null && flyMode >= 1 && flyMode <= 4) {
            tvMode.setText(MODES[flyMode - 1]);
        }
    }
}
