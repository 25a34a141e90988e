/*
 * Delegate for a parent list that renders a RequestsList element as a nested vertical RecyclerView
 * of ECampusRequest rows. isForViewType claims positions holding a RequestsList. createViewHolder
 * wraps the statement_request_list row. onBindViewHolder gives that inner list a fresh layout
 * manager and a RequestRecyclerViewAdapter over the element's list. All inner lists share one
 * recycled view pool. One listener receives clicks on the outer row and, through the inherited
 * interface, clicks on inner rows.
 */
package com.e.ncfuadmission.ui.statements;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;

import java.util.List;

public class RequestRDelegateAdapter extends BaseDelegateAdapter<RequestRDelegateAdapter.ViewHolder, RequestsList> {
    private OnListItemListener onListItemListener;
    /**
     * Shared by every nested list this delegate binds, so inner row views can be reused between
     * them.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();


    public RequestRDelegateAdapter(OnListItemListener onListItemListener) {

        this.onListItemListener = onListItemListener;
    }

    @Override
    protected void onBindViewHolder(View parent, RequestsList element, ViewHolder viewHolder) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Prefetches as many inner rows as the element holds; for example, 5 requests prefetch 5
        // rows when the nested list comes into view.
        layoutManager.setInitialPrefetchItemCount(element.mECampusRequest.size());

        // A new inner adapter is built on each bind, so a reused holder shows the element now
        // being bound and not the previous one.
        viewHolder.rRecyclerViewAdapter =
                new RequestRecyclerViewAdapter(viewHolder.mRequestRecyclerView.getContext(), element.mECampusRequest, onListItemListener);
        viewHolder.mRequestRecyclerView.setLayoutManager(layoutManager);
        viewHolder.mRequestRecyclerView.setAdapter(viewHolder.rRecyclerViewAdapter);
        viewHolder.mRequestRecyclerView.setRecycledViewPool(recycledViewPool);

    }

    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new ViewHolder(parent, onListItemListener);
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        return items.get(position) instanceof RequestsList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.statement_request_list;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * Looked up once per holder in the inflated row.
         */
        private RecyclerView mRequestRecyclerView = itemView.findViewById(R.id.statement_request_recyclerview);
        private RequestRecyclerViewAdapter rRecyclerViewAdapter;
        List<ECampusRequest> eCampusRequestList;

        OnListItemListener onListItemListener;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            this.onListItemListener = onListItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the row's position in the outer adapter.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }

    /**
     * Redeclares the inherited method, so one implementation handles clicks from both outer rows
     * and inner RequestRecyclerViewAdapter rows. The int is the position within whichever list was
     * clicked.
     */
    public interface OnListItemListener extends RequestRecyclerViewAdapter.OnListItemListener {
        void onListItemClick(int itemPosition);
    }
}
