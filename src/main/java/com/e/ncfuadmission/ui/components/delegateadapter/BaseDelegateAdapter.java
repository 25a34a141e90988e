/*
 * Base for one kind of item in a CompositeDelegateAdapter. The composite asks isForViewType to
 * pick a delegate, then calls the package-private create and bind methods. Those inflate
 * getLayoutId() and forward the cast item and holder to the subclass.
 */
package com.e.ncfuadmission.ui.components.delegateadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the items of one kind in a CompositeDelegateAdapter: inflates getLayoutId() and binds each item.
 */
public abstract class BaseDelegateAdapter<VH extends BaseViewHolder, T> {

    protected abstract void onBindViewHolder(View view, T item, VH viewHolder);

    protected abstract VH createViewHolder(View parent);

    public abstract boolean isForViewType(List<?> items, int position);

    protected abstract int getLayoutId();

    VH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    void onBindViewHolder(BaseViewHolder holder, List<?> items, int position) {
        // The unchecked casts hold only if isForViewType accepts just items of type T and the
        // holder came from this delegate's createViewHolder; otherwise a ClassCastException
        // follows.
        onBindViewHolder(holder.itemView, (T) items.get(position), (VH) holder);
    }
}
