/*
 * Shows the captured frame and shrinks it to a tenth of its size toward the right controller's
 * view over 500 ms, then hides it through AnimationUtil.hide.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.torrelin.kernel.controllers.RightController;
import com.torrelin.kernel.utils.AnimationUtil;

/**
 * 截屏动画：画面缩小飞向右边的拍照栏
 */
public class CaptureAnimImageView extends AppCompatImageView {

    public CaptureAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void capture(RightController rightController) {
        setVisibility(VISIBLE);
        View target = rightController.getBaseView();
        // Pivot X is the target's centre as a fraction of this view's width: a 200 px target at x
        // 1700 in a 1920 px view gives 1800/1920 ≈ 0.94. With no target or zero width it falls
        // back to 1, the right edge.
        float pivotX = target != null && getWidth() > 0 ? (target.getX() + target.getWidth() / 2f) / getWidth() : 1f;
        ScaleAnimation animation = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        AnimationUtil.hide(this, animation, null);
    }
}
