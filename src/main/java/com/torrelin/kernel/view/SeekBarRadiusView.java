/*
 * Wraps a SeekBar found in a given root so that callers work in real units. The bar runs from 0 to
 * max-min internally, and values are shifted by min going in and out. Only user drags reach the
 * listener, so setSeekBarProgress never echoes back to it.
 */
package com.torrelin.kernel.view;

import android.view.View;
import android.widget.SeekBar;

import com.torrelin.kernel.R;

/**
 * 环绕半径滑条（10-50 米），由设置页的根视图中的 seekbar_radius 构成；只在用户拖动时回调
 */
public class SeekBarRadiusView implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final int min;
    private IChangeSeekBarProgressListener listener;

    public SeekBarRadiusView(View root) {
        this(root, R.id.seekbar_radius, 10, 50);
    }

    protected SeekBarRadiusView(View root, int id, int min, int max) {
        this.seekBar = root.findViewById(id);
        this.min = min;
        // Example: a range of 10 to 50 gives a bar max of 40, and the value 25 sits at progress
        // 15.
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setChangeSeekBarProgressListener(IChangeSeekBarProgressListener listener) {
        this.listener = listener;
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress - min);
    }

    public void setViewEnable(boolean enable) {
        seekBar.setEnabled(enable);
        // Dimmed to 40% opacity while disabled.
        seekBar.setAlpha(enable ? 1f : 0.4f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null) {
            // Progress is shifted back up, so bar position 15 reports 25.
            listener.ChangeProgress(progress + min);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface IChangeSeekBarProgressListener {
        void ChangeProgress(int progress);
    }
}
