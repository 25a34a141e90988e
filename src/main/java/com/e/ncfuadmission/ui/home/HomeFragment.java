/*
 * Builds the home tab as a RecyclerView with three rows (calendar, news and documents), each drawn
 * by its own delegate in a CompositeDelegateAdapter. showLocalData reads the three locally saved
 * lists and swaps them in as one wrapper item each. It runs once on creation and again after
 * HomeQueryTask has fetched the three URLs and passed each reply to its store. The reply array's
 * order must match the order of the URLs given to execute.
 */
package com.e.ncfuadmission.ui.home;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.CompositeDelegateAdapter;
import com.e.ncfuadmission.ui.components.multispinnerfilter.KeyPairBoolData;
import com.e.ncfuadmission.utils.datamodels.Document;
import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.localdata.DocumentLocal;
import com.e.ncfuadmission.utils.localdata.IntrantCalendarLocal;
import com.e.ncfuadmission.utils.localdata.NewsLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab: the admission calendar, the latest news and the admission documents. Shows what is
 * saved locally, then fetches fresh data, saves it and shows it again.
 */
public class HomeFragment extends Fragment implements HomeICDelegateAdapter.OnListItemListener,
        HomeNDelegateAdapter.OnListItemListener, HomeDDelegateAdapter.OnListItemListener {

    private CompositeDelegateAdapter adapter;
    private IntrantCalendarLocal intrantCalendarLocal;
    private NewsLocal newsLocal;
    private DocumentLocal documentLocal;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.home_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The order of add calls fixes each delegate's view-type index; each delegate is expected
        // to accept only its own wrapper item.
        adapter = new CompositeDelegateAdapter.Builder()
                .add(new HomeICDelegateAdapter(this))
                .add(new HomeNDelegateAdapter(this))
                .add(new HomeDDelegateAdapter(this))
                .build();
        recyclerView.setAdapter(adapter);

        intrantCalendarLocal = new IntrantCalendarLocal(getContext());
        newsLocal = new NewsLocal(getContext());
        documentLocal = new DocumentLocal(getContext());
        // Shows the saved data at once, so the screen is filled while the fetch runs.
        showLocalData();
        new HomeQueryTask().execute(getString(R.string.url_api_base) + getString(R.string.url_api_calendar),
                getString(R.string.url_api_base) + getString(R.string.url_api_news),
                getString(R.string.url_api_base) + getString(R.string.url_api_documents));
        return root;
    }

    private void showLocalData() {
        List<IntrantCalendar> calendar = intrantCalendarLocal.loadintrantCalendarLocal();
        // A missing saved list becomes an empty one, so each block still gets its row.
        if (calendar == null) calendar = new ArrayList<>();
        List<News> news = newsLocal.loadNewsLocal();
        if (news == null) news = new ArrayList<>();
        List<Document> documents = documentLocal.loadDocumentLocal();
        if (documents == null) documents = new ArrayList<>();

        // The spinner's education levels are the calendar's own: id = entry type, name = its level name.
        Map<Integer, String> levels = new LinkedHashMap<>();
        for (IntrantCalendar entry : calendar) {
            // putIfAbsent keeps the first level name per type, and LinkedHashMap keeps first-seen
            // order; for example, types 2, 1, 2 give levels 2 then 1.
            levels.putIfAbsent(entry.type, entry.levelName);
        }
        List<KeyPairBoolData> educationLevels = new ArrayList<>();
        for (Map.Entry<Integer, String> level : levels.entrySet()) {
            educationLevels.add(new KeyPairBoolData(level.getKey(), level.getValue()));
        }

        List<Object> items = new ArrayList<>();
        // The wrappers are added in this order, which fixes the on-screen order of the blocks.
        items.add(new IntrantCalendarList(calendar, educationLevels));
        items.add(new NewsList(news));
        items.add(new DocumentList(documents));
        adapter.swapData(items);
    }

    /**
     * Clicks from all three delegates arrive here and are ignored.
     */
    @Override
    public void onListItemClick(int position) {
    }

    /**
     * Fetches the calendar, news and documents (in that order); a failed call leaves its saved
     * copy in place.
     */
    @SuppressLint("StaticFieldLeak")
    private class HomeQueryTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... urls) {
            NetworkUtils networkUtils = new NetworkUtils();
            // One slot per URL; a failed fetch leaves its slot null.
            String[] responses = new String[urls.length];
            for (int i = 0; i < urls.length; i++) {
                try {
                    responses[i] = networkUtils.getResponse(urls[i]);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return responses;
        }

        @Override
        protected void onPostExecute(String[] responses) {
            // Skips saving and redrawing once the fragment has left its activity.
            if (!isAdded()) return;
            // Indexes 0, 1 and 2 follow the calendar, news and documents URLs passed in
            // onCreateView.
            intrantCalendarLocal.savePreferences(responses[0]);
            newsLocal.savePreferences(responses[1]);
            documentLocal.savePreferences(responses[2]);
            // Redraws from the stores, so whatever they kept after saving is what gets shown.
            showLocalData();
        }
    }
}
