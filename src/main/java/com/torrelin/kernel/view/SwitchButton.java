/*
 * A switch that reports only user toggles. The listener is called from toggle, which the framework
 * uses for clicks, and setChecked does not go through toggle.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关：只有用户切换时回调，setChecked 不回调
 */
public class SwitchButton extends SwitchCompat {
    private SwitchStateListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchStateListener(SwitchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // The listener gets the state after the flip.
        super.toggle();
        if (listener != null) {
            listener.onStateChanged(isChecked());
        }
    }

    public interface SwitchStateListener {
        void onStateChanged(boolean onOrOff);
    }
}
