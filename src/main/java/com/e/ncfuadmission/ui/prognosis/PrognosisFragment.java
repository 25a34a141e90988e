/*
 * Loads the exam subjects from the server, falling back to the cached copy, and builds one input
 * row per subject. It then posts the marks to get the admission chances. The Mark objects in marks
 * are shared with the rows' text watchers, which write each typed value straight into them, so a
 * request sends what the rows show. Answers go into specialityChances, the same list the
 * RecyclerView adapter was built over, and are cached so the next launch shows them before any
 * request is made. Both requests run on AsyncTasks and check that the fragment is still added
 * before touching views.
 */
package com.e.ncfuadmission.ui.prognosis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.Mark;
import com.e.ncfuadmission.utils.datamodels.SpecialityChance;
import com.e.ncfuadmission.utils.json.JsonParser;
import com.e.ncfuadmission.utils.localdata.MarkLocal;
import com.e.ncfuadmission.utils.localdata.SpecialityChanceLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prognosis tab: the applicant enters a mark per exam subject and gets the specialities with their chance of
 * admission. Subjects and the last answer are cached (MarkLocal, SpecialityChanceLocal).
 */
public class PrognosisFragment extends Fragment {

    private Context context;
    private NetworkUtils networkUtils;
    private JsonParser jsonParser;
    private MarkLocal markLocal;
    private SpecialityChanceLocal specialityChanceLocal;

    private LinearLayout marksLinearLayout;
    private ProgressBar progressBar;
    private Button calculateButton;

    /**
     * Null until loadMarks has applied a result; loadSpecialityChances does nothing while it is
     * null.
     */
    private List<Mark> marks;
    /**
     * Final because the adapter holds this same list; items are added here and then announced to
     * the adapter.
     */
    private final List<SpecialityChance> specialityChances = new ArrayList<>();
    private SpecialityChanceListAdapter specialityChanceListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prognosis, container, false);
        context = getContext();
        networkUtils = new NetworkUtils();
        jsonParser = new JsonParser();
        markLocal = new MarkLocal(context);
        specialityChanceLocal = new SpecialityChanceLocal(context);

        marksLinearLayout = root.findViewById(R.id.prognosis_marks_LinearLayout);
        progressBar = root.findViewById(R.id.prognosis_progress);
        calculateButton = root.findViewById(R.id.prognosis_calculate_Button);
        calculateButton.setOnClickListener(v -> loadSpecialityChances());

        RecyclerView recyclerView = root.findViewById(R.id.prognosis_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        specialityChanceListAdapter = new SpecialityChanceListAdapter(specialityChances, context);
        recyclerView.setAdapter(specialityChanceListAdapter);

        // The last answer shows until a new one arrives.
        List<SpecialityChance> saved = specialityChanceLocal.loadSpecialityChanceLocal();
        // Null when no answer has been cached yet. The items are added before the view is returned
        // and laid out, so no adapter notification is needed.
        if (saved != null) {
            specialityChances.addAll(saved);
        }
        // Runs in the background; the rows appear in onPostExecute.
        loadMarks();
        return root;
    }

    private void loadMarks() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return networkUtils.getResponse(context.getString(R.string.url_api_base)
                            + context.getString(R.string.url_api_marks));
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String loadResult) {
                // Offline, the subjects saved last time are shown.
                markLocal.savePreferences(loadResult);
                // Read back from storage rather than parsed from loadResult, so the list is the
                // stored one whether or not this request succeeded.
                marks = markLocal.loadMarkLocal();
                // The task may finish after the fragment is detached; marks is still set, but no
                // rows are built then.
                if (isAdded()) {
                    setMarks();
                }
            }
        }.execute();
    }

    /** One row per subject; an empty field counts as mark 0. */
    private void setMarks() {
        // Clears rows from an earlier call so subjects are not listed twice.
        marksLinearLayout.removeAllViews();
        if (marks == null) {
            return;
        }
        for (Mark mark : marks) {
            View row = getLayoutInflater().inflate(R.layout.prognosis_mark_item, marksLinearLayout, false);
            ((TextView) row.findViewById(R.id.prognosis_mark_name_textView)).setText(mark.name);
            EditText markEditText = row.findViewById(R.id.prognosis_mark_editText);
            markEditText.setText(mark.getMark());
            // Each watcher captures its own Mark and updates it in place on every edit.
            markEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing 7 then 8 gives "78", so mark becomes 78; deleting both
                    // digits sets it back to 0.
                    mark.mark = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
                }
            });
            marksLinearLayout.addView(row);
        }
    }

    private void loadSpecialityChances() {
        if (marks == null) {
            return;
        }
        // The marks are serialized now, on the main thread, so edits made while the request runs
        // are not sent.
        String json = jsonParser.getJsonObject(new ArrayList<Object>(marks));
        // Disabled until the answer arrives, so only one calculation request is in flight from
        // this button.
        calculateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return networkUtils.getResponseParams(context.getString(R.string.url_api_base)
                            + context.getString(R.string.url_api_prognosis), json);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String loadResult) {
                // When detached, nothing is updated and nothing is cached.
                if (!isAdded()) {
                    return;
                }
                calculateButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                List<SpecialityChance> answer = null;
                // A malformed answer is logged and leaves answer null.
                try {
                    answer = jsonParser.getSpecialityChances(loadResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both a failed request and an unparsable answer end here, keeping the list and
                // cache as they were.
                if (loadResult == null || answer == null) {
                    Toast.makeText(context, R.string.prognosis_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty answer is not saved, so the old one is removed first.
                specialityChanceLocal.removeSpecialityChanceLocal();
                specialityChanceLocal.savePreferences(loadResult);
                // After clearing, the answer is appended and announced as positions 0 to size - 1;
                // for 12 specialities that is notifyItemRangeInserted(0, 12).
                specialityChanceListAdapter.clear();
                specialityChances.addAll(answer);
                specialityChanceListAdapter.notifyItemRangeInserted(0, answer.size());
            }
        }.execute();
    }
}
