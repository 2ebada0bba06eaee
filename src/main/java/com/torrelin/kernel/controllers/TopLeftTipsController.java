/*
 * Shows a GPS text in the top-left view for 3000 ms. Each new tip replaces the text and removes
 * the pending hide before posting a new one, so the last call always gets the full three seconds.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 左上角的 GPS 提示，显示 3 秒
 */
public class TopLeftTipsController extends BaseController {
    private TextView tvTip;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            tvTip.setVisibility(View.GONE);
        }
    };

    public TopLeftTipsController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvTip = (TextView) view;
    }

    public void showGpsTip(String tip) {
        tvTip.setText(tip);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.removeCallbacks(hide);
        tvTip.postDelayed(hide, 3000);
    }
}
