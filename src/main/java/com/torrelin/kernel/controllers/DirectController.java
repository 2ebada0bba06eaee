/*
 * Turns press-and-hold on four arrow buttons into stick commands. A press sets one axis 64 away
 * from the centre value 128, and a release or cancel recentres it. Axis 1 is used for forward and
 * backward, axis 0 for left and right.
 */
package com.torrelin.kernel.controllers;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * 方向键：按住时向前、后、左、右飞，松开停止
 */
public class DirectController extends BaseController implements View.OnTouchListener {

    public DirectController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        for (int id : new int[]{R.id.btn_forward, R.id.btn_backward, R.id.btn_left, R.id.btn_right}) {
            view.findViewById(id).setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        boolean pitch = id == R.id.btn_forward || id == R.id.btn_backward;
        // Forward and right push up, backward and left push down. For example, forward sends axis
        // 1 = 192 and left sends axis 0 = 64.
        int offset = id == R.id.btn_forward || id == R.id.btn_right ? 64 : -64;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            FlightMaster.cmd().setStick(pitch ? 1 : 0, 128 + offset);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stop();
        }
        // Returning false leaves the event unconsumed, so the button still gets its own touch
        // handling. ACTION_MOVE changes nothing.
        return false;
    }

    /**
     * Both axes are recentred whichever button was released.
     */
    public void stop() {
        FlightMaster.cmd().setStick(0, 128);
        FlightMaster.cmd().setStick(1, 128);
    }
}
