/*
 * Cycles through warning strings that the errorShow overloads rebuild. After start, a
 * self-reposting Runnable shows the next string every two seconds, and onDestroy cancels it. Each
 * errorShow call clears the list first, so the last call's warnings replace the earlier ones.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 飞行提示：启动后每 2 秒轮流显示当前的提示（限高、限距、GPS 信号弱、无头模式），没有提示时隐藏
 */
public class TipsView extends AppCompatTextView {
    private final List<String> tips = new ArrayList<>();
    private boolean started;
    /**
     * Keeps counting across list changes, and the modulo keeps it in range; for example, index 5
     * with 2 tips shows tip 1.
     */
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Hides itself while the list is empty but keeps rescheduling, so tips added later
            // appear within two seconds.
            setVisibility(tips.isEmpty() ? GONE : VISIBLE);
            if (!tips.isEmpty()) {
                setText(tips.get(index++ % tips.size()));
            }
            postDelayed(this, 2000);
        }
    };

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isStart() {
        return started;
    }

    public void start() {
        started = true;
        post(next);
    }

    public void errorShow(LG_RECV recv) {
        tips.clear();
        add(recv.isNoHead, R.string.tip_headless);
    }

    public void errorShow(LGPlaneBean plane) {
        tips.clear();
        add(plane.Highwarning != 0, R.string.tip_height_limit);
        add(plane.Diswarning != 0, R.string.tip_distance_limit);
        // Fewer than six satellites counts as weak.
        add(plane.GpsNum < 6, R.string.tip_gps_weak);
    }

    private void add(boolean show, int text) {
        if (show) {
            tips.add(getContext().getString(text));
        }
    }

    public void onDestroy() {
        started = false;
        tips.clear();
        // Cancels the pending tick so the loop stops.
        removeCallbacks(next);
        setVisibility(GONE);
    }
}
