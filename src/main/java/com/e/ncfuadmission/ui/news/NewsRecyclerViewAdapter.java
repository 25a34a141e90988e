/*
 * Binds News items to news_item rows in a RecyclerView. Each bind fills the title and date, stores
 * the item's img value as the image view's tag and hands that view to a new DownloadImagesTask.
 * The tag is set before the task starts, so it is already on the view the task receives.
 */
package com.e.ncfuadmission.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.network.DownloadImagesTask;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<News> mNewsList;

    public NewsRecyclerViewAdapter(Context context, List<News> newsList) {
        this.inflater = LayoutInflater.from(context);
        this.mNewsList = newsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = inflater.inflate(R.layout.news_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        News news = mNewsList.get(position);
        holder.mNewsTitleView.setText(news.title);
        holder.mNewsDateView.setText(news.date);
        holder.mNewsImageView.setTag(news.img);
        // A new task starts on every bind; holders are reused, so one image view can be passed to
        // several tasks for different items.
        new DownloadImagesTask().execute(holder.mNewsImageView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return mNewsList == null ? 0 : mNewsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNewsTitleView;
        final TextView mNewsDateView;
        final ImageView mNewsImageView;

        ViewHolder(View view) {
            super(view);
            mNewsTitleView = itemView.findViewById(R.id.newsTitleView);
            mNewsDateView = itemView.findViewById(R.id.newsDateView);
            mNewsImageView = itemView.findViewById(R.id.newsImageView);
        }
    }
}
