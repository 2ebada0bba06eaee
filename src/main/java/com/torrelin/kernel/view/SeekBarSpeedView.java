/*
 * Reuses the radius slider's offset logic with a different bar id and a range of 1 to 5.
 */
package com.torrelin.kernel.view;

import android.view.View;

import com.torrelin.kernel.R;

/**
 * 环绕速度滑条（1-5 米/秒），由设置页的根视图中的 seekbar_speed 构成
 */
public class SeekBarSpeedView extends SeekBarRadiusView {

    public SeekBarSpeedView(View root) {
        super(root, R.id.seekbar_speed, 1, 5);
    }
}
