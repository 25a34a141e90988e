/*
 * Supplies the home-list row for a NewsList item. When bound, its inner RecyclerView gets a
 * horizontal LinearLayoutManager and a new NRecyclerViewAdapter over the item's news. All inner
 * lists bound by one instance share one RecycledViewPool. The row's two title texts act as links:
 * one starts NewsDetailActivity, and the other opens the address in the url_ncfu_all_news string
 * resource with an ACTION_VIEW intent. Any other click on the row reaches the listener with the
 * row's position in the outer list.
 */
package com.e.ncfuadmission.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseDelegateAdapter;
import com.e.ncfuadmission.ui.components.delegateadapter.BaseViewHolder;
import com.e.ncfuadmission.ui.news.NewsDetailActivity;
import com.e.ncfuadmission.utils.datamodels.News;

import java.util.List;

public class HomeNDelegateAdapter extends BaseDelegateAdapter<HomeNDelegateAdapter.ViewHolder, NewsList> {

    /**
     * Shared so news item views can be reused across rows instead of each row keeping its own
     * cache.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private OnListItemListener onListItemListener;

    public HomeNDelegateAdapter(OnListItemListener onListItemListener) {
        this.onListItemListener = onListItemListener;
    }

    /**
     * Extends NRecyclerViewAdapter's listener type so the same object can be handed to the inner
     * adapter in onBindViewHolder.
     */
    public interface OnListItemListener extends NRecyclerViewAdapter.OnListItemListener {
        @Override
        void onListItemClick(int position);
    }

    @Override
    protected void onBindViewHolder(View view, NewsList item, ViewHolder viewHolder) {
        // The layout manager takes the inner RecyclerView's context, while the adapter below takes
        // the row view's context.
        LinearLayoutManager llm = new LinearLayoutManager(viewHolder.mNewsRecyclerView.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Requires item.mNewsList to be non-null. Its size sets how many news items are prefetched
        // when the row scrolls in, for example 10 for ten items.
        llm.setInitialPrefetchItemCount(item.mNewsList.size());
        // A new inner adapter is created on every bind, replacing whatever a recycled row showed
        // before.
        viewHolder.nRecyclerViewAdapter =
                new NRecyclerViewAdapter(view.getContext(), item.mNewsList, onListItemListener);
        viewHolder.mNewsRecyclerView.setLayoutManager(llm);
        viewHolder.mNewsRecyclerView.setAdapter(viewHolder.nRecyclerViewAdapter);
        viewHolder.mNewsRecyclerView.setRecycledViewPool(recycledViewPool);
    }

    @Override
    protected HomeNDelegateAdapter.ViewHolder createViewHolder(View parent) {
        return new HomeNDelegateAdapter.ViewHolder(parent, onListItemListener);
    }

    @Override
    public boolean isForViewType(List<?> items, int position) {
        // The outer adapter picks this delegate when the item at position is a NewsList.
        return items.get(position) instanceof NewsList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_news_list;
    }

    static final class ViewHolder extends BaseViewHolder implements View.OnClickListener {

        private NRecyclerViewAdapter nRecyclerViewAdapter;
        List<News> news;
        private RecyclerView mNewsRecyclerView;
        private TextView mNewsTextView;
        private TextView mNewsAllTextView;
        OnListItemListener onListItemListener;

        private ViewHolder(View itemView, OnListItemListener onListItemListener) {
            super(itemView);
            mNewsRecyclerView = itemView.findViewById(R.id.home_news_recyclerview);
            mNewsTextView = itemView.findViewById(R.id.home_title_news_textView);
            // Both title texts and the row itself share one onClick, which tells them apart by
            // view id.
            mNewsTextView.setOnClickListener(this::onClick);
            mNewsAllTextView = itemView.findViewById(R.id.home_title_news_all_textView);
            mNewsAllTextView.setOnClickListener(this::onClick);
            this.onListItemListener = onListItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The title links open only their own screen; the listener hears the other clicks on
            // the row.
            switch (v.getId()) {
                case R.id.home_title_news_textView:
                    // The intent names only the target activity and carries no data.
                    Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
                    v.getContext().startActivity(intent);
                    return;
                case R.id.home_title_news_all_textView:
                    Intent allNewsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(v.getContext().getString(R.string.url_ncfu_all_news)));
                    v.getContext().startActivity(allNewsIntent);
                    return;
            }
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the outer adapter is
            // updating.
            onListItemListener.onListItemClick(getAdapterPosition());
        }
    }
}
