/*
 * Lets one RecyclerView show a mixed list by handing each position to a delegate. A delegate's
 * index in Builder order doubles as the view type, so getItemViewType chooses the holder kind and
 * onBindViewHolder repeats the same search to route binding. Items live in an internal list that
 * swapData replaces and clear empties, each followed by a full refresh.
 */
package com.e.ncfuadmission.ui.components.delegateadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over items of several kinds: each item is shown by the first delegate whose
 * isForViewType accepts it. An item that no delegate accepts takes no space.
 */
public class CompositeDelegateAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Delegate indexes start at 0, so -1 cannot clash with a real delegate's view type.
     */
    private static final int NO_DELEGATE = -1;

    private final List<BaseDelegateAdapter> delegates;
    private final List<Object> items = new ArrayList<>();

    private CompositeDelegateAdapter(List<BaseDelegateAdapter> delegates) {
        this.delegates = delegates;
    }

    /**
     * Replaces the items and refreshes the list.
     */
    public void swapData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates are tried in Builder order, so the earliest one wins a tie; for example, if
        // delegates A and B both accept position 3, its type is 0.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(items, position)) {
                return i;
            }
        }
        return NO_DELEGATE;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NO_DELEGATE) {
            // A plain empty View gives unclaimed positions a holder that shows nothing.
            return new BaseViewHolder(new View(parent.getContext()));
        }
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The delegate is searched again rather than read from the holder; the cast inside the
        // delegate assumes the answer matches the one given when this holder was created.
        int viewType = getItemViewType(position);
        if (viewType != NO_DELEGATE) {
            delegates.get(viewType).onBindViewHolder(holder, items, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Builder {
        private final List<BaseDelegateAdapter> delegates = new ArrayList<>();

        public Builder add(BaseDelegateAdapter delegate) {
            delegates.add(delegate);
            return this;
        }

        public CompositeDelegateAdapter build() {
            return new CompositeDelegateAdapter(delegates);
        }
    }
}
