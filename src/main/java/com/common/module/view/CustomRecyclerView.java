/*
 * Shows either the list or a separate empty view, decided by the adapter's item count. setAdapter
 * moves one shared data observer from the old adapter to the new one, so every insert, removal,
 * move or change reruns checkIfEmpty, as do setEmptyView and setEmptyData. checkIfEmpty sets both
 * visibilities together, so exactly one of the two is shown; with no empty view it changes
 * nothing.
 */
package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsaria.mybluetoothbattery.R;

/**
 * A RecyclerView that shows an empty view instead of itself while its adapter has no items. The
 * check runs on setAdapter, on setEmptyView, on setEmptyData and on every adapter data change.
 */
public class CustomRecyclerView extends RecyclerView {

    @Nullable
    private View emptyView;

    /** When true the list stays visible and the empty view hidden, whatever the item count. */
    private boolean showList;

    /**
     * One observer instance is kept so that the same object can be unregistered from an adapter
     * being replaced. Every callback reruns the whole count check, since any change may cross zero
     * items.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            checkIfEmpty();
        }
    };

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter is detached first so it no longer toggles this view's visibility after
        // the swap.
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs even for a null adapter, which counts as empty and so shows the empty view.
        checkIfEmpty();
    }

    /** Keeps the view to show while the list is empty (may be null to show none). */
    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Nullable
    public View getEmptyView() {
        return emptyView;
    }

    /**
     * Sets the text of the empty view's tvEmpty and re-checks emptiness. showList true keeps the
     * list visible (empty view hidden) regardless of the item count; false (what every caller
     * passes) lets the item count decide.
     */
    public void setEmptyData(@Nullable String text, boolean showList) {
        this.showList = showList;
        if (emptyView != null) {
            // Looked up on each call rather than cached, so it follows a later setEmptyView. An
            // empty view without a tvEmpty child keeps its text, and only the check below runs.
            TextView tvEmpty = emptyView.findViewById(R.id.tvEmpty);
            if (tvEmpty != null) {
                tvEmpty.setText(text);
            }
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        // Example: showList false with 0 items gives empty true, so the empty view is VISIBLE and
        // the list GONE; 3 items, or showList true with 0 items, gives the reverse.
        boolean empty = !showList && (adapter == null || adapter.getItemCount() == 0);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
