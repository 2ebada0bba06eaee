/*
 * Button that, on a long press, sends stop pulses on both the control channel and
 * LG_DATA.sendData.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;

/**
 * 急停按钮：长按让飞机停桨
 */
public class EmergencyStopView extends AppCompatButton implements View.OnLongClickListener {

    public EmergencyStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        FlightMaster.cmd().pulse(FlightMaster.cmd().control, "stop");
        FlightMaster.cmd().pulse(LG_DATA.sendData, "FastStop");
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }

    public void release() {
        // After release, a long press no longer sends the stop.
        setOnLongClickListener(null);
    }
}
