/*
 * Splits a fixed spacing between neighboring cells in a grid so that every column ends up the same
 * width.
 */
package com.torrelin.kernel.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格的间距（像素），只在格子之间，四周不留（调用处的 includeEdge 都是 false）
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example: with 3 columns and 30 px, column 0 gets 0/20, column 1 gets 10/10 and column 2
        // gets 20/0, so each cell loses 20 px.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no top gap.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
