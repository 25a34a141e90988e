/*
 * A list fragment that shows news items and opens a tapped item's link. When the activity is
 * created it shows the activity's progress bar, creates the network and local-storage helpers and
 * starts NewsQueryTask. The task fetches a response string from a URL built from two string
 * resources. Back on the main thread it hides the progress bar and saves any response to the local
 * store. It then always rebuilds the list from that store, so a failed fetch still shows what was
 * saved before.
 */
package com.e.ncfuadmission.ui.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.localdata.NewsLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class NewsListDetail extends ListFragment {
    /**
     * Replaced by the list handed to the adapter, so positions passed to onListItemClick index the
     * same items the list shows.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private NewsLocal newsLocal;
    private NetworkUtils networkUtils;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity's view hierarchy rather than this fragment's own view.
        ProgressBar newsLoadProgressBar = getActivity()
                .findViewById(R.id.newsdetail_progress);
        newsLoadProgressBar.setVisibility(View.VISIBLE);

        final Activity activity = getActivity();

        // Both helpers must exist before execute, because doInBackground reads networkUtils and
        // onPostExecute reads newsLocal.
        networkUtils = new NetworkUtils();
        newsLocal = new NewsLocal(activity);

        NewsQueryTask newsQueryTask = new NewsQueryTask(activity);
        // Run with no URL arguments; doInBackground ignores params and builds its address from
        // resources.
        newsQueryTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // No parent is passed, so the layout root gets no parent layout params here; the fragment
        // attaches the returned view itself.
        return inflater.inflate(R.layout.activity_newslist_detail, null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Any failure, such as a null or unparsable url or no app able to handle ACTION_VIEW, is
        // swallowed, so the tap does nothing.
        try {
            Uri address = Uri.parse(newsList.get(position).url);
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
            startActivity(openLinkIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * An inner task keeps a reference to the fragment; the annotation silences the lint warning
     * about that.
     */
    @SuppressLint("StaticFieldLeak")
    class NewsQueryTask extends AsyncTask<URL, Void, String> {
        private Context mcontext;

        public NewsQueryTask(Context context) {
            mcontext = context;
        }

        @Override
        protected String doInBackground(URL... params) {
            String response = null;
            try {
                String url_base = getResources().getString(R.string.url_api_base);
                String api_news = getResources().getString(R.string.url_api_news);
                // Plain concatenation with no separator added, so base "a/" plus news "b" gives
                // "a/b".
                String api = url_base + api_news;
                response = networkUtils.getResponse(api);
            } catch (IOException | IllegalStateException e) {
                // On an IO failure the response stays null, and the cached copy is shown instead;
                // a fragment already left before the task ran has no resources to read.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The screen may have been left or turned while the news loaded: this fragment then
            // has no activity to show them in.
            if (!isAdded()) return;
            ProgressBar newsLoadProgressBar = getActivity()
                    .findViewById(R.id.newsdetail_progress);
            newsLoadProgressBar.setVisibility(View.INVISIBLE);
            // A null response leaves the saved copy untouched.
            if (response != null) {
                newsLocal.savePreferences(response);
            }

            // Raw cast: it succeeds only if loadNewsLocal returns an ArrayList.
            newsList = (ArrayList) newsLocal.loadNewsLocal();
            NewsDetailListAdapter adapter = new NewsDetailListAdapter(
                    getActivity(),
                    newsList);
            setListAdapter(adapter);

        }
    }
}
