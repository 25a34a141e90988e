/*
 * Supplies the home-list row for a DocumentList item. When the row is bound, its inner
 * RecyclerView gets a horizontal LinearLayoutManager and a new DRecyclerViewAdapter over that
 * item's documents. All rows bound by one instance share a single RecycledViewPool, so document
 * views that scroll out of one row can be reused in another. Taps on the row itself go to the
 * listener with the row's position in the outer list.
 */
package com.e.ncfuadmission.ui.home;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.utils.datamodels.Document;

import java.util.List;

public class HomeDDelegateAdapter extends BaseDelegateAdapter<HomeDDelegateAdapter.ViewHolder, DocumentList> {

    /**
     * Shared by every inner RecyclerView this delegate binds, instead of each row keeping its own
     * cache.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private OnListItemListener onListItemListener;

    public HomeDDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    /**
     * Extending the inner adapter's listener type lets the same object be passed straight to
     * DRecyclerViewAdapter.
     */
    public interface OnListItemListener extends DRecyclerViewAdapter.OnListItemListener {
        @Override
        void onListItemClick(int position);
    }

    @Override
    protected void onBindViewHolder(View view, DocumentList item, ViewHolder viewHolder) {
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Requires item.mDocumentList to be non-null. The nested list prefetches that many
        // documents when the row comes into view, so 5 documents means 5 prefetched.
        llm.setInitialPrefetchItemCount(item.mDocumentList.size());
        // A fresh inner adapter is built on every bind, so a recycled row drops the documents of
        // the item it showed before.
        viewHolder.dRecyclerViewAdapter =
                new DRecyclerViewAdapter(viewHolder.mDocumentRecyclerView.getContext(),
                        item.mDocumentList, onListItemListener);
        viewHolder.mDocumentRecyclerView.setLayoutManager(llm);
        viewHolder.mDocumentRecyclerView.setAdapter(viewHolder.dRecyclerViewAdapter);
        viewHolder.mDocumentRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    protected HomeDDelegateAdapter.ViewHolder createViewHolder(View parent) {
        return new HomeDDelegateAdapter.ViewHolder(parent, onListItemListener);
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // The outer adapter picks this delegate when the item at position is a DocumentList.
        return items.get(position) instanceof DocumentList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_document_list;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        private DRecyclerViewAdapter dRecyclerViewAdapter;
        List<Document> documents;
        private RecyclerView mDocumentRecyclerView;
        OnListItemListener onListItemListener;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            mDocumentRecyclerView = itemView.findViewById(R.id.home_documents_recyclerview);
            this.onListItemListener = onListItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the outer adapter is
            // updating.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
