/*
 * Shows the current speed gear as debug text; the controller's root view is itself the TextView,
 * so initView casts it instead of searching children.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torrelin.kernel.R;

/**
 * 调试信息：速度档位
 */
public class TestController extends BaseController {
    private TextView tvTest;

    public TestController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvTest = (TextView) view;
    }

    public void setSpeed(int speed) {
        // Uses the same tip_speed format as the speed tip bar.
        tvTest.setText(getContext().getString(R.string.tip_speed, speed));
    }
}
