/*
 * A plain text view that layouts use for the camera hints; it adds no behavior.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 右侧相机参数提示
 */
public class RightTipsView extends AppCompatTextView {

    public RightTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
