/*
 * Walks a first-time user through three panels using one text box and a Next button. STEPS and
 * targets are parallel arrays: step i shows text i and brings panel i into view. setController
 * must therefore run before any click.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * 第一次进入飞行界面的引导：依次介绍顶部栏、左边栏、智能飞行，点击下一步，最后关闭
 */
public class GuideController extends BaseController implements View.OnClickListener {
    private static final int[] STEPS = {R.string.guide_top, R.string.guide_left, R.string.guide_intelligent};
    private TextView tvGuide;
    private BaseController[] targets;
    private int step;

    public GuideController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        tvGuide = view.findViewById(R.id.tv_guide_text);
        view.findViewById(R.id.btn_guide_next).setOnClickListener(this);
    }

    public void setController(TopController top, LeftController left, IntelligentModelController intelligent) {
        targets = new BaseController[]{top, left, intelligent};
        step = 0;
        showStep();
    }

    private void showStep() {
        tvGuide.setText(STEPS[step]);
        View target = targets[step].getBaseView();
        if (target != null) {
            target.setVisibility(View.VISIBLE);
            target.bringToFront();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks advance the step from 0 to 1 to 2. The third click makes step 3 and ends the
        // guide.
        if (++step < STEPS.length) {
            showStep();
        } else {
            // Index 2 is the intelligent panel, which the guide itself made visible, so it is
            // hidden again before the isToGuide flag is cleared.
            targets[2].setVisibility(View.GONE);
            setVisibility(View.GONE);
            FlightMaster.isToGuide = false;
        }
    }
}
