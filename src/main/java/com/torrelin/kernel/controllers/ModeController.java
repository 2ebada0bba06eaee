/*
 * Runs the mode bar, whose buttons toggle shared flight state: the rocker flag in FlightConfig,
 * the speed and hand-detect fields in LG_DATA.sendData, and the gravity listener. Each setter
 * writes the state, updates its button and raises the matching event, so onClick, setRemoteControl
 * and reset all go through the same setters. Only the gravity flag is held here; the others are
 * read back from the shared fields on each click.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.logan.flight.FlightConfig;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

/**
 * 模式栏：屏幕摇杆、速度档位、重力感应、手势、智能飞行
 */
public class ModeController extends BaseController implements View.OnClickListener {
    private View btnRocker;
    private TextView btnSpeed, btnGravity, btnGesture;
    private boolean gravity;

    public ModeController(AppCompatActivity activity, View view) {
        super(activity, view);
    }

    @Override
    public void initView(View view) {
        btnRocker = view.findViewById(R.id.btn_rocker);
        btnSpeed = view.findViewById(R.id.btn_speed);
        btnGravity = view.findViewById(R.id.btn_gravity);
        btnGesture = view.findViewById(R.id.btn_gesture);
        for (View button : new View[]{btnRocker, btnSpeed, btnGravity, btnGesture, view.findViewById(R.id.btn_intelligent)}) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rocker) {
            setRocker(!FlightConfig.isRemoteMode);
        } else if (id == R.id.btn_speed) {
            // Cycles the speed 1 → 2 → 3 → 1. A value of 0 also moves to 1.
            setSpeed(LG_DATA.sendData.Speed % 3 + 1);
        } else if (id == R.id.btn_gravity) {
            setGravity(!gravity);
        } else if (id == R.id.btn_gesture) {
            setGesture(LG_DATA.sendData.HandDetect == 0);
        } else {
            EventDispatcher.get().sendEvent(118);
        }
    }

    private void setRocker(boolean on) {
        FlightConfig.isRemoteMode = on;
        // Sends event 142 when the on-screen sticks are turned on and 141 when they are turned
        // off.
        EventDispatcher.get().sendEvent(on ? 142 : 141);
    }

    private void setSpeed(int speed) {
        LG_DATA.sendData.Speed = speed;
        // The speed is written both to sendData and to the GPS control block, so both command
        // paths carry it.
        FlightMaster.cmd().control.fastMode = speed;
        btnSpeed.setText(getContext().getString(R.string.tip_speed, speed));
    }

    private void setGravity(boolean on) {
        gravity = on;
        if (on) {
            GravityDetectionController.getInstance().registerListener(getContext());
        } else {
            GravityDetectionController.getInstance().unRegisterListener();
        }
        btnGravity.setSelected(on);
    }

    private void setGesture(boolean on) {
        LG_DATA.sendData.HandDetect = on ? 1 : 0;
        btnGesture.setSelected(on);
        EventDispatcher.get().sendEvent(on ? 116 : 117);
    }

    /**
     * 遥控器连接时不用屏幕摇杆
     */
    public void setRemoteControl(boolean remoteConnected) {
        btnRocker.setVisibility(remoteConnected ? View.GONE : View.VISIBLE);
        // A connected remote turns the sticks off only if they were on, so no extra 141 event is
        // raised otherwise.
        if (remoteConnected && FlightConfig.isRemoteMode) {
            setRocker(false);
        }
    }

    /**
     * 断开时回到默认：无屏幕摇杆、中速、无重力感应、无手势
     */
    public void reset() {
        setRocker(false);
        setSpeed(LG_DATA.SPEED_MIDDLE);
        // This call does nothing extra when gravity is already off, because unRegisterListener
        // acts only on a registered manager.
        setGravity(false);
        setGesture(false);
    }
}
