/*
 * A RecyclerView that shows or hides a separate empty view by watching its adapter's data changes.
 * setAdapter moves the observer from the old adapter to the new one. Every observed change,
 * adapter swap or new empty view rechecks the item count.
 */
package com.torrelin.kernel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 没有数据时显示 emptyView
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Handles full refreshes, inserts and removals; item changes and moves leave the count
     * unchanged.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            // Unregistered before the swap so the old adapter stops driving the empty view.
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        // Without both an empty view and an adapter, visibility is left as it is.
        if (emptyView != null && getAdapter() != null) {
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
