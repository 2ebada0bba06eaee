/*
 * Called right after a page's explanation layout is inflated and added.
 */
package com.torrelin.baselib.guide.listener;

import android.view.View;

import com.torrelin.baselib.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
