/*
 * Uses four seek bars as on-screen sticks. Each bar's index in IDS is the axis passed to setStick:
 * 0 roll, 1 pitch, 2 throttle, 3 yaw. Every progress change is forwarded, and letting go snaps the
 * bar back to 128.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * 屏幕摇杆：横滚、俯仰、油门、航向四个滑条，松手回中
 */
public class RockController extends BaseController implements SeekBar.OnSeekBarChangeListener {
    private static final int[] IDS = {R.id.sb_roll, R.id.sb_pitch, R.id.sb_throttle, R.id.sb_yaw};
    private SeekBar[] sticks;

    public RockController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        sticks = new SeekBar[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            sticks[i] = view.findViewById(IDS[i]);
            // The range is 0–255 with 128 as centre, matching the stick values sent by the other
            // controllers.
            sticks[i].setMax(255);
            sticks[i].setProgress(128);
            sticks[i].setOnSeekBarChangeListener(this);
        }
    }

    private int axis(SeekBar seekBar) {
        for (int i = 0; i < sticks.length; i++) {
            if (sticks[i] == seekBar) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so setProgress(128) on release also sends the centred value.
        FlightMaster.cmd().setStick(axis(seekBar), progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Release recentres every bar, including throttle.
        seekBar.setProgress(128);
    }

    /**
     * 摇杆回中并隐藏
     */
    public void exitMode() {
        for (SeekBar stick : sticks) {
            stick.setProgress(128);
        }
        setVisibility(View.GONE);
    }
}
