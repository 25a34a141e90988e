/*
 * Lists ECampusRequest records in a RecyclerView, showing the locally stored copy first and then
 * replacing it with a fresh download. onCreateView reads the token from the arguments, sets up the
 * adapter and swipe refresh, and calls loadData. loadRequest shows the stored list and starts a
 * background GET; when it finishes, any response JSON is saved through ECampusRequestLocal and the
 * list is redrawn from that store. eCampusRequestList is the shared state: loadRequestLocal
 * replaces it, loadRequest reads it to decide on the progress bar, and item clicks index into it
 * to open RequestDetailActivity.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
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
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;
import com.e.ncfuadmission.utils.localdata.ECampusRequestLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatementFragmentRequest extends Fragment {
    /**
     * Read from the arguments in onCreateView. When it is null, the background load skips the
     * network and only the stored list is shown.
     */
    private String token;
    /** The fragment manager re-creates the fragment with this; the token comes back from its arguments. */
    public StatementFragmentRequest() {
    }

    /**
     * The token is kept in the arguments for every load, including swipe refreshes and a re-created fragment.
     */
    StatementFragmentRequest(String token){
        Bundle arguments = new Bundle();
        arguments.putString("token", token);
        setArguments(arguments);
    }
    private Context context;

    private NetworkUtils networkUtils;

    private ProgressBar progressBar;

    private ECampusRequestLocal eCampusRequestLocal;

    /**
     * Starts empty and is replaced on each loadRequestLocal call, which never leaves it null, so
     * the isEmpty and get calls on it need no null check.
     */
    private List<ECampusRequest> eCampusRequestList = new ArrayList<>();

    private RecyclerView requestRecyclerView;
    private RequestRDelegateAdapter requestRDelegateAdapter;
    private CompositeDelegateAdapter requestRecyclerViewDAdapter;

    private SwipeRefreshLayout swipeStatementRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_statement_r, container, false);

        // requireArguments throws IllegalStateException if no arguments were set on this fragment.
        token = requireArguments().getString("token");
        context = getContext();

        networkUtils = new NetworkUtils();

        progressBar = view.findViewById(R.id.StatementFragmentRequest_progress);

        eCampusRequestLocal = new ECampusRequestLocal(context);

        requestRecyclerView = view.findViewById(R.id.request_RecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        requestRecyclerView.setLayoutManager(layoutManager);

        // The callback passes back a position, which onListItemClick uses directly as an index
        // into eCampusRequestList.
        requestRDelegateAdapter = new RequestRDelegateAdapter(position -> onListItemClick(position));

        requestRecyclerViewDAdapter = new CompositeDelegateAdapter.Builder()
                .add(requestRDelegateAdapter)
                .build();

        requestRecyclerView.setAdapter(requestRecyclerViewDAdapter);

        swipeStatementRefreshLayout = view.findViewById(R.id.StatementFragmentRequest_SwipeRefreshLayout);
        // setRefreshing(false) runs as soon as loadData returns, which is before the background
        // download finishes. The swipe indicator therefore disappears at once, and the list is
        // updated later in onPostExecute.
        swipeStatementRefreshLayout.setOnRefreshListener(() -> {
            loadData();
            swipeStatementRefreshLayout.setRefreshing(false);
        });

        loadData();

        return view;
    }

    private void loadData(){
        if (requestRecyclerViewDAdapter != null) requestRecyclerViewDAdapter.clear();

        loadRequest();
    }

    private void loadRequest(){
        // The stored copy is shown before the network call so the list fills right away. The
        // progress bar is made visible only when that copy is empty.
        loadRequestLocal();

        try{
            if (progressBar!= null) {
                if (eCampusRequestList.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){}

        // execute in async
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    if (token == null) return null;

                    // The URL is the base plus the request path, with the token added as a query
                    // parameter. For example, a path with no query gets ?token=X, while one
                    // already ending in ?a=1 becomes ?a=1&token=X.
                    String url = getResources().getString(R.string.url_api_base);
                    url += getResources().getString(R.string.url_api_request);

                    if (url.contains("?"))url += "&";
                    else url += "?";

                    url +="token=" + token;

                    // Runs off the main thread. An IOException or IllegalStateException yields
                    // null, which onPostExecute treats the same as a missing token.
                    return networkUtils.getResponse(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalStateException e){
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected void onPostExecute(String userRequestJson) {
                // A null result leaves storage unchanged, so the loadRequestLocal call below
                // redraws the previous data. A non-null result overwrites the stored JSON first.
                if(userRequestJson != null){
                    //save data to local storage
                    eCampusRequestLocal.savePreferences(userRequestJson);
                }
                //load data to recycler view
                loadRequestLocal();

                //hide loading
                try{
                    if (progressBar!= null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception ex){}
            }
        };
        // onPostExecute runs on the main thread after doInBackground, which is why it can touch
        // the adapter and progress bar.
        asyncTask.execute();
    }

    private void loadRequestLocal(){
        //clear adapters
        if (requestRecyclerViewDAdapter != null) requestRecyclerViewDAdapter.clear();

        //load data from local storage
        eCampusRequestList = eCampusRequestLocal.loadECampusRequestLocal();
        // Normalising null to an empty list keeps the isEmpty check in loadRequest and the get in
        // onListItemClick from failing.
        if (eCampusRequestList == null) eCampusRequestList = new ArrayList<>();

        //load data to recycler view
        if (eCampusRequestList != null) {
            // For an empty list, swapData is skipped, so the adapter stays cleared and nothing is
            // shown. The whole list goes in as a single RequestsList model rather than one model
            // per item.
            if (eCampusRequestList.size() > 0) {
                List models = new ArrayList<>();
                models.add(new RequestsList(eCampusRequestList));
                requestRecyclerViewDAdapter.swapData(models);
            }
        }
    }

    private void onListItemClick(int position){
        ECampusRequest eCampusRequest = null;
        try{
            // An out-of-range position throws here and is caught, which leaves eCampusRequest null
            // so the click is ignored.
            eCampusRequest = eCampusRequestList.get(position);
        }catch (Exception exception){}
        if(eCampusRequest == null) return;
        showRequestDetail(eCampusRequest);
    }

    private void showRequestDetail(ECampusRequest eCampusRequest){
        Intent intent = new Intent(getActivity(), RequestDetailActivity.class);
        // Because putExtra compiles with this argument, ECampusRequest must be Serializable or
        // Parcelable. The detail screen reads it back under the key eCampusRequest.
        intent.putExtra("eCampusRequest", eCampusRequest);

        startActivity(intent);
    }

    private void setTestData(){
        //test data
        if(eCampusRequestList == null) return;
        // Adds eight fixed ECampusRequest entries, but only when the list exists and is empty, so
        // existing data is never replaced.
        if(eCampusRequestList.isEmpty()){
            eCampusRequestList.add(new ECampusRequest(1,"2021-000001","2021-09-18 09:00:00.000","\u0412 \u0440\u0430\u0431\u043e\u0442\u0435","2021-09-18 09:27:00.000",1,"\u0417\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0430 \u043f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u0435",2,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000002","2021-09-19 09:00:00.000","\u041d\u043e\u0432\u0430\u044f","2021-09-19 09:27:00.000",2,"\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0437\u0430\u044f\u0432\u043b\u0435\u043d\u0438\u044f",1,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000003","2021-09-20 09:00:00.000","\u041f\u0440\u0438\u043d\u044f\u0442\u043e","2021-09-20 09:27:00.000",3,"\u041e\u0442\u0437\u044b\u0432 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432",4,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000004","2021-09-20 09:00:00.000","\u041e\u0442\u043a\u043b\u043e\u043d\u0435\u043d\u0430","2021-09-20 09:27:00.000",4,"\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u0443\u0447\u0430\u0441\u0442\u0438\u044f \u0432 \u043a\u043e\u043d\u043a\u0443\u0440\u0441\u0435",3,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000005","2021-09-20 09:00:00.000","\u041d\u043e\u0432\u0430\u044f","2021-09-20 09:27:00.000",5,"\u0421\u043e\u0433\u043b\u0430\u0441\u0438\u0435 \u043d\u0430 \u0437\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u0435",1,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000006","2021-09-20 09:00:00.000","\u041d\u043e\u0432\u0430\u044f","2021-09-20 09:27:00.000",6,"\u0417\u0430\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0434\u043e\u0433\u043e\u0432\u043e\u0440\u0430 \u043e\u0431 \u043e\u0431\u0440\u0430\u0437\u043e\u0432\u0430\u043d\u0438\u0438",1,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000007","2021-09-20 09:00:00.000","\u041d\u043e\u0432\u0430\u044f","2021-09-20 09:27:00.000",7,"\u041e\u0442\u043a\u0430\u0437 \u043e\u0442 \u0437\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u044f",1,""));
            eCampusRequestList.add(new ECampusRequest(1,"2021-000008","2021-09-20 09:00:00.000","\u041d\u043e\u0432\u0430\u044f","2021-09-20 09:27:00.000",8,"\u041e\u0442\u0437\u044b\u0432 \u0441\u043e\u0433\u043b\u0430\u0441\u0438\u044f \u043d\u0430 \u0437\u0430\u0447\u0438\u0441\u043b\u0435\u043d\u0438\u0435",1,""));
        }
    }
}
