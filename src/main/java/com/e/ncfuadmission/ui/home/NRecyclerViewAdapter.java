/*
 * Feeds a RecyclerView with news rows. Each row shows a title, a date and an image that starts as
 * a placeholder and is handed to DownloadImagesTask with the image reference in its tag. Tapping a
 * title opens the news item's url in whatever activity handles ACTION_VIEW.
 */
package com.e.ncfuadmission.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.network.DownloadImagesTask;

import java.util.List;

public class NRecyclerViewAdapter extends RecyclerView.Adapter<NRecyclerViewAdapter.ViewHolder>{

    private final LayoutInflater inflater;
    private final List<News> mNewsList;
    private OnListItemListener onListItemListener;

    public NRecyclerViewAdapter(Context context, List<News> newsList, OnListItemListener onListItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.mNewsList = newsList;
        this.onListItemListener = onListItemListener;
    }
    @Override
    public NRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.news_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NRecyclerViewAdapter.ViewHolder holder, int position) {
        News news = mNewsList.get(position);
        holder.mNewsTitleView.setText(news.title);
        // The News object is stored on the title view's tag so the click handler can read it back
        // without knowing the position.
        holder.mNewsTitleView.setTag(news);
        holder.mNewsTitleView.setOnClickListener(holder::onClick);
        holder.mNewsDateView.setText(news.date);
        // The tag is set before the task starts, and the placeholder is set first so a recycled
        // row does not keep showing the previous item's picture.
        holder.mNewsImageView.setTag(news.img);
        holder.mNewsImageView.setImageResource(R.drawable.ic_launcher_foreground);
        new DownloadImagesTask().execute(holder.mNewsImageView);
    }

    public interface OnListItemListener {
        void onListItemClick(int position);
    }

    @Override
    public int getItemCount() {
        if (mNewsList == null)
            return 0;
        return mNewsList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image of a row leaving the screen so it is not reused with stale content.
        holder.mNewsImageView.setImageDrawable(null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mNewsTitleView, mNewsDateView;
        final ImageView mNewsImageView;

        ViewHolder(View view){
            super(view);
            mNewsTitleView =  itemView.findViewById(R.id.newsTitleView);
            mNewsDateView = itemView.findViewById(R.id.newsDateView);
            mNewsImageView = itemView.findViewById(R.id.newsImageView);
        }

        @Override
        public void onClick(View v) {
            // Only title taps act; a null tag returns early, and any exception from parsing or
            // starting the activity is swallowed, so a missing url or handler leaves the tap
            // without effect.
            if (v.getId() == R.id.newsTitleView) {
                try {
                    News news = (News) v.getTag();
                    if (news == null) return;
                    Uri address = Uri.parse(news.url);
                    Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                    v.getContext().startActivity(openlink);
                }catch(Exception e){}
            }
        }


    }
}
