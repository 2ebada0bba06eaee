/*
 * GridLayoutManager subclass that only forwards the context and column count to its parent.
 */
package com.torrelin.kernel.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
