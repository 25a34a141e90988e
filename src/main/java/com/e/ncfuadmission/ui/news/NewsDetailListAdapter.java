/*
 * Feeds the all-news ListView from a list of News. Each row reuses a recycled view when one is
 * given, sets the title and date, and hands its image view to DownloadImagesTask with the image
 * address in the view's tag.
 */
package com.e.ncfuadmission.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.network.DownloadImagesTask;

import java.util.List;

/**
 * Rows of the all-news list: title, date and the image loaded in the background. A null list
 * shows no rows.
 */
public class NewsDetailListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<News> mNewsList;

    public NewsDetailListAdapter(Context context, List<News> newsList) {
        this.inflater = LayoutInflater.from(context);
        this.mNewsList = newsList;
    }

    @Override
    public int getCount() {
        return mNewsList == null ? 0 : mNewsList.size();
    }

    @Override
    public News getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one, inflating a new row only otherwise.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.news_item, parent, false);
        News news = getItem(position);
        ((TextView) view.findViewById(R.id.newsTitleView)).setText(news.title);
        ((TextView) view.findViewById(R.id.newsDateView)).setText(news.date);
        ImageView imageView = view.findViewById(R.id.newsImageView);
        // The task receives only the view, so the image address travels in the view's tag.
        imageView.setTag(news.img);
        // A placeholder is set first, so a recycled row does not keep the previous item's image
        // while the new one loads.
        imageView.setImageResource(R.drawable.ic_launcher_foreground);
        new DownloadImagesTask().execute(imageView);
        return view;
    }
}
