/*
 * Text view that switches between two lines and unlimited lines on each tap. It registers itself
 * as its own click listener, so a click listener set later replaces the toggle.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 说明文字：点击展开或收起（收起时两行）
 */
public class ExpandableView extends AppCompatTextView implements View.OnClickListener {
    private boolean expanded;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : 2);
    }
}
