package com.e.ncfuadmission.ui.statements;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ecampusauth.ECampusGetAuthTokenActivity;

import java.util.Objects;

/**
 * The statements tab: with the e-campus account's token it shows the applicant's statements (StatementFragment),
 * without one a new application (StatementAddFragment) and a sign-in button. The token is looked up again each time
 * the tab resumes, e.g. after signing in.
 */
public class StatementTabFragment extends Fragment {

    private Button signInButton;
    /**
     * Reset in onCreateView so that a new view gets its child fragment even when the token has not
     * changed.
     */
    private boolean shown;
    private String shownToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_statement_tab, container, false);
        signInButton = root.findViewById(R.id.statement_tab_signIn_Button);
        signInButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), ECampusGetAuthTokenActivity.class)));
        shown = false;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taken on the main thread; the tab only works when hosted in MainActivity.
        MainActivity mainActivity = (MainActivity) requireActivity();
        // getToken blocks on the account manager, so it must not run on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return mainActivity.getToken();
            }

            @Override
            protected void onPostExecute(String token) {
                // By the time the token arrives, the fragment may be detached or its view
                // destroyed.
                if (isAdded() && getView() != null) show(token);
            }
        }.execute();
    }

    private void show(String token) {
        // The same token as before means nothing is replaced, so the child pages keep their state
        // across resumes.
        if (shown && Objects.equals(token, shownToken)) return;
        shown = true;
        shownToken = token;
        signInButton.setVisibility(token == null ? View.VISIBLE : View.GONE);
        // StatementFragment puts its own pages into this fragment manager too, so all of them go.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) transaction.remove(fragment);
        transaction.add(R.id.statement_tab_FrameLayout, token == null ? new StatementAddFragment() : new StatementFragment(token));
        transaction.commit();
    }
}
