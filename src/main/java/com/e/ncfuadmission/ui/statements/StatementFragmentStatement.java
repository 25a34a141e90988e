/*
 * Shows the stored application at once, then fetches a fresh copy with the token, saves it and
 * redraws the list from storage. loadApplicationLocal is the only place the list is built: it
 * reads the stored copy and adds one section per non-empty group, in the order declarations, state
 * exam results, entrance exam results, achievements. declarationList holds the same declarations,
 * so a tap on a declaration row opens DeclarationDetailActivity for that entry together with the
 * token.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.CompositeDelegateAdapter;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.datamodels.ECampusApplication;
import com.e.ncfuadmission.utils.localdata.ECampusApplicationLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The applicant's application: declarations, state exam, entrance exam and achievement results. The stored copy is
 * shown first and refreshed from the server each time the fragment resumes or is swiped; a declaration's tap opens
 * its details.
 */
public class StatementFragmentStatement extends Fragment {
    /**
     * Read from the arguments in onCreateView; may be null, in which case no request is sent.
     */
    private String token;

    /** The fragment manager re-creates the fragment with this; the token comes back from its arguments. */
    public StatementFragmentStatement() {
    }

    StatementFragmentStatement(String token) {
        // Keeping the token in the arguments lets it survive the fragment being re-created through
        // the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("token", token);
        setArguments(arguments);
    }

    private ProgressBar progressBar;

    private ECampusApplicationLocal eCampusApplicationLocal;

    /**
     * Replaced, not filled, on each local load; empty until something is stored.
     */
    private List<Declaration> declarationList = new ArrayList<>();

    private CompositeDelegateAdapter statementRecyclerViewDAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statement_s, container, false);
        // requireArguments throws when no arguments were set, so the fragment has to be created
        // with the token constructor.
        token = requireArguments().getString("token");

        progressBar = view.findViewById(R.id.StatementFragmentStatement_progress);

        eCampusApplicationLocal = new ECampusApplicationLocal(getContext());

        RecyclerView statementRecyclerView = view.findViewById(R.id.statement_RecyclerView);
        statementRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Results have no action of their own.
        statementRecyclerViewDAdapter = new CompositeDelegateAdapter.Builder()
                .add(new ApplicationDDelegateAdapter(position -> onListItemClick(position)))
                .add(new ApplicationRneDelegateAdapter(position -> { }))
                .add(new ApplicationExDelegateAdapter(position -> { }, v -> { }))
                .add(new ApplicationIADelegateAdapter(position -> { }))
                .build();
        statementRecyclerView.setAdapter(statementRecyclerViewDAdapter);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.StatementFragmentStatement_SwipeRefreshLayout);
        // The swipe indicator is stopped at once; the progress bar shows a load only when nothing
        // is stored.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadApplication();
            swipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a declaration's details shows what its actions changed.
        loadApplication();
    }

    private void loadApplication() {
        loadApplicationLocal();
        // With a stored copy on screen, the progress bar stays hidden while the refresh runs.
        if (declarationList.isEmpty()) progressBar.setVisibility(View.VISIBLE);

        // Built before the task starts, as base + application path + "?token=" + token.
        String url = getString(R.string.url_api_base) + getString(R.string.url_api_application) + "?token=" + token;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Without a token nothing is requested and null is passed on.
                if (token == null) return null;
                try {
                    return new NetworkUtils().getResponse(url);
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String applicationJson) {
                // Only an answer that parses replaces the stored copy.
                eCampusApplicationLocal.savePreferences(applicationJson);
                // The view may be gone by the time the answer arrives; the answer is saved anyway.
                if (getView() == null) return;
                loadApplicationLocal();
                // INVISIBLE keeps the bar's space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }.execute();
    }

    private void loadApplicationLocal() {
        ECampusApplication eCampusApplication = eCampusApplicationLocal.loadECampusApplicationLocal();
        List<Object> models = new ArrayList<>();
        // Reset first so that, with nothing stored, a tap finds no declaration.
        declarationList = new ArrayList<>();
        if (eCampusApplication != null) {
            declarationList = eCampusApplication.declarations;
            if (!eCampusApplication.declarations.isEmpty()) models.add(new DeclarationList(eCampusApplication.declarations));
            if (!eCampusApplication.rneResults.isEmpty()) models.add(new RneResultList(eCampusApplication.rneResults));
            if (!eCampusApplication.exResults.isEmpty()) models.add(new ExResultList(eCampusApplication.exResults));
            if (!eCampusApplication.iaResults.isEmpty()) models.add(new IAResultList(eCampusApplication.iaResults));
        }
        // An empty list clears the screen when nothing is stored.
        statementRecyclerViewDAdapter.swapData(models);
    }

    private void onListItemClick(int position) {
        Declaration declaration = null;
        try {
            // A position outside the list (e.g. NO_POSITION during a layout) is ignored.
            declaration = declarationList.get(position);
        } catch (Exception exception) {
        }
        if (declaration == null) return;
        Intent intent = new Intent(getActivity(), DeclarationDetailActivity.class);
        intent.putExtra("declaration", declaration);
        // The details screen gets the token too.
        intent.putExtra("token", token);
        startActivity(intent);
    }
}
