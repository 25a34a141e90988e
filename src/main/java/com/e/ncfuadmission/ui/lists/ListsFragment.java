/*
 * Shows admission lists filtered by a cascade of choices. The filter tree is fetched, saved
 * through FilterLocal and read back into the institution spinner. Choosing an institution fills
 * the form, level and financing spinners, and once all four ids are non-zero getListType fetches
 * the list types and specialities. A list type enables the filter button, and getLists posts every
 * selected id with paging values and renders the rows through a composite delegate adapter. Each
 * step runs in an AsyncTask, keeps its state in the shared selected* fields, stores the response
 * and then reads it back from local storage. Tapping a row opens ListsDetailActivity.
 */
package com.e.ncfuadmission.ui.lists;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.CompositeDelegateAdapter;
import com.e.ncfuadmission.ui.components.multispinnerfilter.KeyPairBoolData;
import com.e.ncfuadmission.ui.components.multispinnerfilter.SingleSpinnerListener;
import com.e.ncfuadmission.ui.components.multispinnerfilter.SingleSpinnerSearch;
import com.e.ncfuadmission.utils.datamodels.Filter;
import com.e.ncfuadmission.utils.datamodels.ListTypeSpeciality;
import com.e.ncfuadmission.utils.localdata.FilterLocal;
import com.e.ncfuadmission.utils.localdata.ListLocal;
import com.e.ncfuadmission.utils.localdata.ListTypeSpecialityLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListsFragment extends Fragment implements View.OnClickListener, ListRecyclerViewAdapter.OnListItemListener {

    private static final String TAG = "ListsFragment";
    private ListsViewModel listsViewModel;

    /**
     * Each network response is saved through one of these stores and then read back, so the screen
     * shows the stored copy. If a request fails, the previously stored data is used instead.
     */
    private FilterLocal filterLocal;
    private ListLocal listLocal;
    private ListTypeSpecialityLocal listTypeSpecialityLocal;
    /**
     * Parsed filter tree. Each entry carries a year and its institutions, and each institution
     * carries its education forms, levels and financing types.
     */
    private List<Filter> filterList;
    private List<ListTypeSpeciality> listTypeSpecialities;
    /**
     * Spinner items as id/name pairs. Each list is rebuilt whenever the choice above it in the
     * cascade changes.
     */
    private List<KeyPairBoolData> institutionList;
    private List<KeyPairBoolData> educationFormList;
    private List<KeyPairBoolData> educationLevelList;
    private List<KeyPairBoolData> financeTypeList;
    private List<KeyPairBoolData> listTypeList;
    private List<KeyPairBoolData> specialityList;

    /**
     * Raw rows of the last lists response. loadList maps them one-to-one in the same order, so
     * onListItemClick can index this list directly by adapter position.
     */
    private List<com.e.ncfuadmission.utils.datamodels.List> lists;

    private TextView list_label_textView;
    private LinearLayout listsFilterLinearLayout;
    private Button filterButton;
    private LinearLayout listsFilterSpIsAgreementLinearLayout;
    private CheckBox isAgreementCheckBox;
    private ImageView upDownButton;
    /**
     * Whether the filter panel is expanded. The title and chevron toggle it, setFilterData forces
     * it true and getLists forces it false.
     */
    private Boolean isFilterLayoutVisible = true;

    private SingleSpinnerSearch singleSpinnerSearchPE;
    private SingleSpinnerSearch singleSpinnerSearchEF;
    private SingleSpinnerSearch singleSpinnerSearchEL;
    private SingleSpinnerSearch singleSpinnerSearchFT;
    private SingleSpinnerSearch singleSpinnerSearchLT;
    private SingleSpinnerSearch singleSpinnerSearchSp;

    /**
     * Year sent with every request. It stays 0 until setFilterData reads it from the filter data.
     */
    private Integer year;
    /**
     * The value 0 means "nothing chosen" for every selected id. getListType and getLists test for
     * that value before sending a request.
     */
    private Integer selectedInstitutionId;
    private Integer selectedEducationFormId;
    private Integer selectedEducationLevelId;
    private Integer selectedFinanceTypeId;
    private Integer selectedListTypeId;
    private String selectedListTypeName;
    private Integer selectedSpecialityId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner pagingSpinner;
    /**
     * Page sizes offered by the paging spinner. Index 2 holds 100, which matches the initial value
     * of count and the setSelection(2) call.
     */
    private final Integer[] counts = new Integer[] { 10, 50, 100, 200, 500, 1000 };
    /**
     * Rows requested per page. offset is the index of the first requested row, and the paging
     * buttons move it in steps of count.
     */
    Integer count;
    private ImageButton beginImageButton;
    private ImageButton prevImageButton;
    private ImageButton nextImageButton;
    Integer offset;

    private RecyclerView listRecyclerView;
    private CompositeDelegateAdapter listRecyclerViewDAdapter;

    private Context context;
    private NetworkUtils networkUtils;

    /**
     * Sent as "isAgreed" in every lists request. It mirrors the agreement checkbox, even while
     * that checkbox is disabled.
     */
    Boolean isAgreed;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view model only supplies the text observed at the end of this method.
        listsViewModel =
                new ViewModelProvider(this).get(ListsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_lists, container, false);

        final TextView textView = root.findViewById(R.id.text_lists);
        context = getContext();
        // Paging and agreement state are set before any listener below can fire, because those
        // listeners read them.
        offset = 0;
        isAgreed = false;

        list_label_textView = root.findViewById(R.id.text_title_lists);
        list_label_textView.setOnClickListener(this::onClick);
        networkUtils = new NetworkUtils();
        filterLocal = new FilterLocal(context);
        listLocal = new ListLocal(context);
        listTypeSpecialityLocal = new ListTypeSpecialityLocal(context);

        listsFilterLinearLayout = root.findViewById(R.id.list_filter_LinearLayout);
        listsFilterSpIsAgreementLinearLayout = root.findViewById(R.id.list_filter_sp_isagriment_LinearLayout);

        // The speciality/agreement row is collapsed with zero height and INVISIBLE, so it takes no
        // space. setListTypeList shows it again only for list types other than 1 and 8.
        ViewGroup.LayoutParams layoutParam = listsFilterSpIsAgreementLinearLayout.getLayoutParams();
        layoutParam.height = 0;
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listsFilterSpIsAgreementLinearLayout.setLayoutParams(layoutParam);
        listsFilterSpIsAgreementLinearLayout.setVisibility(LinearLayout.INVISIBLE);
        isAgreementCheckBox = root.findViewById(R.id.list_filter_isagriment);
        // isAgreed is false here, so the checkbox starts disabled until setListTypeList enables
        // it.
        isAgreementCheckBox.setEnabled(isAgreed);
        isAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle refetches with the current offset and count. The offset is not
                // reset.
                isAgreed = isChecked;
                getLists();
            }
        });

        filterButton = root.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this::onClick);
        // The filter button stays disabled until a list type is picked in setListTypeList.
        filterButton.setEnabled(false);

        upDownButton = root.findViewById(R.id.lists_up_down_ImageView);
        upDownButton.setImageResource(R.drawable.ic_chevron_up_solid);
        upDownButton.setOnClickListener(this::onClick);

        // All six spinners start disabled and are enabled one level at a time as the choice above
        // them is made. Only the speciality spinner below allows searching.
        singleSpinnerSearchPE = root.findViewById(R.id.list_filter_spinner_PE);
        singleSpinnerSearchPE.setSearchEnabled(false);
        singleSpinnerSearchPE.setEmptyTitle(getString(R.string.label_place_education));
        singleSpinnerSearchPE.setEnabled(false);

        singleSpinnerSearchEF = root.findViewById(R.id.list_filter_spinner_EF);
        singleSpinnerSearchEF.setSearchEnabled(false);
        singleSpinnerSearchEF.setEmptyTitle(getString(R.string.label_education_form));
        singleSpinnerSearchEF.setEnabled(false);

        singleSpinnerSearchEL = root.findViewById(R.id.list_filter_spinner_EL);
        singleSpinnerSearchEL.setSearchEnabled(false);
        singleSpinnerSearchEL.setEmptyTitle(getString(R.string.label_education_level));
        singleSpinnerSearchEL.setEnabled(false);

        singleSpinnerSearchFT = root.findViewById(R.id.list_filter_spinner_FT);
        singleSpinnerSearchFT.setSearchEnabled(false);
        singleSpinnerSearchFT.setEmptyTitle(getString(R.string.label_finance_type));
        singleSpinnerSearchFT.setEnabled(false);

        singleSpinnerSearchLT = root.findViewById(R.id.list_filter_spinner_LT);
        singleSpinnerSearchLT.setSearchEnabled(false);
        singleSpinnerSearchLT.setEmptyTitle(getString(R.string.label_list_type));
        singleSpinnerSearchLT.setEnabled(false);

        singleSpinnerSearchSp = root.findViewById(R.id.list_filter_spinner_Sp);
        singleSpinnerSearchSp.setSearchEnabled(true);
        singleSpinnerSearchSp.setEmptyTitle(getString(R.string.label_speciality));
        singleSpinnerSearchSp.setEnabled(false);

        swipeRefreshLayout = root.findViewById(R.id.lists_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getLists only starts the background request. The refresh indicator is hidden
                // right away, and the activity's progress bar shows the loading state instead.
                getLists();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        pagingSpinner = root.findViewById(R.id.lists_paging_Spinner);
        count = 100;
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, counts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pagingSpinner.setAdapter(adapter);
        // If the listener fires for this initial selection, getLists clears the rows and returns
        // early, because no list type is chosen yet.
        pagingSpinner.setSelection(2);
        pagingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A new page size keeps the current offset. Example: offset 200 with a new count
                // of 50 requests rows 200 to 249.
                count = counts[position];
                getLists();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // All three paging buttons go through onClick, which adjusts offset before calling
        // getLists.
        beginImageButton = root.findViewById(R.id.lists_paging_begining_Button);
        beginImageButton.setOnClickListener(this::onClick);
        prevImageButton = root.findViewById(R.id.lists_paging_previous_Button);
        prevImageButton.setOnClickListener(this::onClick);
        nextImageButton = root.findViewById(R.id.lists_paging_next_Button);
        nextImageButton.setOnClickListener(this::onClick);

        listRecyclerView = root.findViewById(R.id.lists_RecyclerView);
        LinearLayoutManager listRecyclerViewLayoutManager = new LinearLayoutManager(context);
        listRecyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listRecyclerView.setLayoutManager(listRecyclerViewLayoutManager);

        // Adapter initialization.
        ListNLDelegateAdapter listNLAdapterDelegate = new ListNLDelegateAdapter(this::onListItemClick);
        ListCSDelegateAdapter listCSAdapterDelegate = new ListCSDelegateAdapter(this::onListItemClick);
        ListNEDelegateAdapter listNEAdapterDelegate = new ListNEDelegateAdapter(this::onListItemClick);
        ListCLDelegateAdapter listCLAdapterDelegate = new ListCLDelegateAdapter(this::onListItemClick);
        ListPLDelegateAdapter listPLAdapterDelegate = new ListPLDelegateAdapter(this::onListItemClick);
        ListCLBDelegateAdapter listCLBAdapterDelegate = new ListCLBDelegateAdapter(this::onListItemClick);

        // loadList swaps in lists of CSList, NLList, NEList, CLList, PLList or CLBList rows, and
        // each of those row classes has a matching delegate here. Every delegate reports taps to
        // onListItemClick.
        listRecyclerViewDAdapter = new CompositeDelegateAdapter.Builder()
                .add(listCSAdapterDelegate)
                .add(listNLAdapterDelegate)
                .add(listNEAdapterDelegate)
                .add(listCLAdapterDelegate)
                .add(listPLAdapterDelegate)
                .add(listCLBAdapterDelegate)
                .build();
        listRecyclerView.setAdapter(listRecyclerViewDAdapter);

        // All selections start at 0 or empty. setFilterData resets them again when the filters
        // arrive.
        year = 0;
        selectedInstitutionId = 0;
        selectedEducationLevelId = 0;
        selectedEducationFormId = 0;
        selectedFinanceTypeId = 0;
        selectedListTypeId = 0;
        selectedListTypeName = "";
        selectedSpecialityId = 0;

        // Starts the chain: loadFilters, then setFilterData, then the spinner callbacks, then
        // getListType, setListTypeList and getLists.
        loadFilters();
        listsViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });

        return root;
    }

    /**
     * Only the default state is saved. The selections are rebuilt from scratch on the next
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the filter tree in the background. An IOException or IllegalStateException is
     * printed and turned into a null result.
     */
    private void loadFilters() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String urlString = getResources().getString(R.string.url_api_base_old) +
                            getResources().getString(R.string.url_api_filters);
                    return networkUtils.getResponse(urlString);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String loadResult) {
                // A null result skips the save, so loadFilterLocal returns whatever an earlier run
                // stored.
                if (loadResult != null) {
                    filterLocal.savePreferences(loadResult);
                }
                filterList = filterLocal.loadFilterLocal();
                setFilterData();
            }

        }.execute();
    }

    /**
     * Expands the panel first. It then rebuilds the institution spinner from filterList and resets
     * every downstream list and selection, so no stale choice survives a reload.
     */
    private void setFilterData() {
        // The assignment inside the call both records the panel state and passes true, which
        // expands the panel.
        slideFilter(isFilterLayoutVisible = true);
        if (filterList == null) {
            // With no filter data, the panel stays open and every spinner stays disabled.
            return;
        }

        institutionList = new ArrayList<>();
        educationFormList = new ArrayList<>();
        educationLevelList = new ArrayList<>();
        financeTypeList = new ArrayList<>();
        listTypeList = new ArrayList<>();
        specialityList = new ArrayList<>();

        selectedInstitutionId = 0;
        selectedEducationLevelId = 0;
        selectedEducationFormId = 0;
        selectedFinanceTypeId = 0;
        selectedListTypeId = 0;
        selectedListTypeName = "";
        selectedSpecialityId = 0;
        filterButton.setEnabled(false);

        // Institutions from all filter entries are merged into one list. year ends up as the year
        // of the last entry that has at least one institution, and it stays 0 if none does.
        filterList.forEach(fl -> {
            fl.institutions.forEach(il -> {
                institutionList.add(new KeyPairBoolData(il.id, il.name));
                year = fl.year;
            });
        });
        // getString throws when the fragment is no longer attached. In that case the title falls
        // back to empty, and the label reads " - " followed by the year.
        String listTitle = "";
        try { listTitle = getString(R.string.lists_title_label); }
        catch (Exception ignored) { }
        list_label_textView.setText(listTitle + " - " + year.toString());

        singleSpinnerSearchPE.setItems(institutionList, new SingleSpinnerListener() {
            @Override
            public void onItemsSelected(KeyPairBoolData item) {
                if (filterList == null) {
                    return;
                }
                // Picking an institution clears every lower choice. It enables the form, level and
                // financing spinners, while list type and speciality wait for getListType to
                // finish.
                selectedInstitutionId = item.getId();
                educationFormList = new ArrayList<>();
                educationLevelList = new ArrayList<>();
                financeTypeList = new ArrayList<>();
                listTypeList = new ArrayList<>();
                specialityList = new ArrayList<>();

                selectedEducationLevelId = 0;
                selectedEducationFormId = 0;
                selectedFinanceTypeId = 0;
                selectedListTypeId = 0;
                selectedListTypeName = "";
                selectedSpecialityId = 0;

                singleSpinnerSearchEF.setEnabled(true);
                singleSpinnerSearchEL.setEnabled(true);
                singleSpinnerSearchFT.setEnabled(true);
                singleSpinnerSearchLT.setEnabled(false);
                singleSpinnerSearchSp.setEnabled(false);
                filterButton.setEnabled(false);

                // Only the institution whose id matches contributes items. If the same id appears
                // under several filter entries, the items of each entry are appended.
                filterList.forEach(fl -> {
                    fl.institutions.forEach(il -> {
                        if (selectedInstitutionId.equals(il.id)) {
                            il.educationForms.forEach(elf -> educationFormList.add(new KeyPairBoolData(elf.id, elf.name)));
                            il.educationLevels.forEach(ell -> educationLevelList.add(new KeyPairBoolData(ell.id, ell.name)));
                            il.financingTypes.forEach(flt -> financeTypeList.add(new KeyPairBoolData(flt.id, flt.name)));
                        }
                    });
                });

                // All three listeners call getListType, which sends its request only once
                // institution, form, level and financing are all non-zero. So the last of the
                // three choices triggers the fetch, and any later change fetches again.
                singleSpinnerSearchEF.setItems(educationFormList, new SingleSpinnerListener() {
                    @Override
                    public void onItemsSelected(KeyPairBoolData item) {
                        selectedEducationFormId = item.getId();
                        getListType();
                    }

                    @Override
                    public void onClear() {
                        educationFormList = new ArrayList<>();
                        // Resetting the id to 0 blocks getListType until a form is chosen again.
                        selectedEducationFormId = 0;
                    }
                });

                singleSpinnerSearchEL.setItems(educationLevelList, new SingleSpinnerListener() {
                    @Override
                    public void onItemsSelected(KeyPairBoolData item) {
                        selectedEducationLevelId = item.getId();
                        getListType();
                    }

                    @Override
                    public void onClear() {
                        educationLevelList = new ArrayList<>();
                        selectedEducationLevelId = 0;
                    }
                });

                singleSpinnerSearchFT.setItems(financeTypeList, new SingleSpinnerListener() {
                    @Override
                    public void onItemsSelected(KeyPairBoolData item) {
                        selectedFinanceTypeId = item.getId();
                        getListType();
                    }

                    @Override
                    public void onClear() {
                        financeTypeList = new ArrayList<>();
                        selectedFinanceTypeId = 0;
                    }
                });
            }

            // Clearing the institution disables every spinner below it and zeroes every selection,
            // which returns the cascade to its starting point.
            @Override
            public void onClear() {
                singleSpinnerSearchEF.setEnabled(false);
                singleSpinnerSearchEL.setEnabled(false);
                singleSpinnerSearchFT.setEnabled(false);
                singleSpinnerSearchLT.setEnabled(false);
                singleSpinnerSearchSp.setEnabled(false);
                filterButton.setEnabled(false);

                educationFormList = new ArrayList<>();
                educationLevelList = new ArrayList<>();
                financeTypeList = new ArrayList<>();
                listTypeList = new ArrayList<>();
                specialityList = new ArrayList<>();

                selectedInstitutionId = 0;
                selectedEducationLevelId = 0;
                selectedEducationFormId = 0;
                selectedFinanceTypeId = 0;
                selectedListTypeId = 0;
                selectedListTypeName = "";
                selectedSpecialityId = 0;
            }
        });
        // The spinner is enabled only after its items and listener are set, so a selection cannot
        // arrive before the listener exists.
        singleSpinnerSearchPE.setEnabled(true);
    }

    /**
     * Fetches the list types and specialities for the current four choices. Example: institution
     * 3, form 1, level 2 and financing 0 sends no request.
     */
    private void getListType() {
        if (selectedInstitutionId != 0 && selectedEducationLevelId != 0 && selectedEducationFormId != 0 && selectedFinanceTypeId != 0) {
            // The list-type spinner is locked while the request runs, and setListTypeList unlocks
            // it.
            singleSpinnerSearchLT.setEnabled(false);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // The body carries year and the four selected ids. An exception while
                        // filling it is ignored, so a partial body would be sent.
                        JSONObject postParams = new JSONObject();
                        try {
                            postParams.put("year", year);
                            postParams.put("institutionId", selectedInstitutionId);
                            postParams.put("educationFormId", selectedEducationFormId);
                            postParams.put("educationLevelId", selectedEducationLevelId);
                            postParams.put("financingTypeId", selectedFinanceTypeId);
                        }
                        catch (JSONException ignored) {}

                        String jsonString = postParams.toString();
                        String urlString = getResources().getString(R.string.url_api_base_old) +
                                getResources().getString(R.string.url_api_listtypes);
                        return networkUtils.getResponseParams(urlString, jsonString);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String loadResult) {
                    // The same save-then-reload pattern as loadFilters. A null read becomes an
                    // empty list, so setListTypeList still runs and clears the old list-type and
                    // speciality choices.
                    if (loadResult != null) {
                        listTypeSpecialityLocal.savePreferences(loadResult);
                    }
                    listTypeSpecialities = listTypeSpecialityLocal.loadListTypeSpecialityLocal();
                    if (listTypeSpecialities == null) {
                        listTypeSpecialities = new ArrayList<>();
                    }
                    setListTypeList();
                }

            }.execute();
        }
    }

    /**
     * Rebuilds the list-type and speciality spinners from listTypeSpecialities. Resetting offset
     * makes the next fetch start at the first row.
     */
    private void setListTypeList() {
        offset = 0;
        if (listTypeSpecialities == null) {
            return;
        }

        singleSpinnerSearchLT.setEnabled(true);
        // This test reads the previous list type id, before it is reset below. On the first call
        // the id is 0, so the speciality spinner and checkbox are enabled. After type 1 or 8 they
        // stay disabled until another type is picked.
        if (selectedListTypeId != 1 && selectedListTypeId != 8) {
            singleSpinnerSearchSp.setEnabled(true);
            isAgreementCheckBox.setEnabled(true);
        }
        filterButton.setEnabled(false);

        // The speciality/agreement row is hidden until a list type is chosen again.
        ViewGroup.LayoutParams layoutParam = listsFilterSpIsAgreementLinearLayout.getLayoutParams();
        layoutParam.height = 0;
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listsFilterSpIsAgreementLinearLayout.setLayoutParams(layoutParam);
        listsFilterSpIsAgreementLinearLayout.setVisibility(LinearLayout.INVISIBLE);

        listTypeList = new ArrayList<>();
        specialityList = new ArrayList<>();
        selectedListTypeId = 0;
        selectedListTypeName = "";
        selectedSpecialityId = 0;

        // Only list types marked available are offered, keyed by their type number, which becomes
        // selectedListTypeId. Specialities from every entry are appended without removing
        // duplicates.
        listTypeSpecialities.forEach(ls -> {
            ls.listTypes.forEach(lstl -> {
                if (lstl.isAvailable) {
                    listTypeList.add(new KeyPairBoolData(lstl.type, lstl.title));
                }
            });

            ls.specialities.forEach(lsl -> {
                specialityList.add(new KeyPairBoolData(lsl.id, lsl.name));
            });
        });

        singleSpinnerSearchLT.setItems(listTypeList, new SingleSpinnerListener() {
            @Override
            public void onItemsSelected(KeyPairBoolData item) {
                // Picking a list type does not fetch. It enables the filter button, labels the
                // button with the type's name and clears the old rows, and the fetch waits for the
                // button.
                offset = 0;
                selectedListTypeId = item.getId();
                selectedListTypeName = item.getName();
                filterButton.setEnabled(true);
                if (selectedListTypeName.isEmpty()) {
                    filterButton.setText(getString(R.string.label_getlists));
                }
                else {
                    filterButton.setText(selectedListTypeName);
                }

                // Types 1 and 8 hide the speciality and agreement controls. getLists treats the
                // same two types specially by sending no specialtyId and fixing the paging.
                if (selectedListTypeId != 1 && selectedListTypeId != 8) {
                    singleSpinnerSearchSp.setEnabled(true);
                    isAgreementCheckBox.setEnabled(true);

                    ViewGroup.LayoutParams layoutParam = listsFilterSpIsAgreementLinearLayout.getLayoutParams();
                    layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    listsFilterSpIsAgreementLinearLayout.setLayoutParams(layoutParam);
                    listsFilterSpIsAgreementLinearLayout.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    singleSpinnerSearchSp.setEnabled(false);
                    isAgreementCheckBox.setEnabled(false);

                    ViewGroup.LayoutParams layoutParam = listsFilterSpIsAgreementLinearLayout.getLayoutParams();
                    layoutParam.height = 0;
                    layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    listsFilterSpIsAgreementLinearLayout.setLayoutParams(layoutParam);
                    listsFilterSpIsAgreementLinearLayout.setVisibility(LinearLayout.INVISIBLE);
                }
                if (listRecyclerViewDAdapter != null) {
                    listRecyclerViewDAdapter.clear();
                }
            }

            @Override
            public void onClear() {
                listTypeList = new ArrayList<>();
                selectedListTypeId = 0;
                selectedListTypeName = "";

                filterButton.setEnabled(false);

                ViewGroup.LayoutParams layoutParam = listsFilterSpIsAgreementLinearLayout.getLayoutParams();
                layoutParam.height = 0;
                layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                listsFilterSpIsAgreementLinearLayout.setLayoutParams(layoutParam);
                listsFilterSpIsAgreementLinearLayout.setVisibility(LinearLayout.INVISIBLE);

                // selectedListTypeName was just emptied, so this branch always restores the
                // default button text.
                if (selectedListTypeName.isEmpty()) {
                    filterButton.setText(getString(R.string.label_getlists));
                }
                else {
                    filterButton.setText(selectedListTypeName);
                }

                selectedSpecialityId = 0;
                if (listRecyclerViewDAdapter != null) {
                    listRecyclerViewDAdapter.clear();
                }
            }
        });

        singleSpinnerSearchSp.setItems(specialityList, new SingleSpinnerListener() {
            @Override
            public void onItemsSelected(KeyPairBoolData item) {
                // Choosing a speciality fetches immediately, without waiting for the filter
                // button.
                selectedSpecialityId = item.getId();
                getLists();
            }

            @Override
            public void onClear() {
                // With the id back at 0, the next fetch sends specialtyId 0.
                specialityList = new ArrayList<>();
                selectedSpecialityId = 0;
                if (listRecyclerViewDAdapter != null) {
                    listRecyclerViewDAdapter.clear();
                }
            }
        });
    }

    /**
     * Clears the stored lists and the visible rows before the type check. With no list type
     * chosen, the screen is left empty and no request is sent.
     */
    private void getLists() {
        listLocal.removeListLocal();
        if (listRecyclerViewDAdapter != null) {
            listRecyclerViewDAdapter.clear();
        }
        if (selectedListTypeId == 0) {
            return;
        }
        // The filter panel collapses so the results get the space.
        slideFilter(isFilterLayoutVisible = false);
        // The progress bar lives in the activity's layout and may be absent, so it is
        // null-checked.
        ProgressBar listsProgressbar = getActivity().findViewById(R.id.lists_progress);
        if (listsProgressbar != null) {
            listsProgressbar.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    JSONObject postParams = new JSONObject();
                    try {
                        // count and offset are copied before branching. Types 1 and 8 always
                        // request the first 1000 rows without a speciality. Example: count 50 and
                        // offset 100 with type 4 sends count 50, offset 100 and the specialtyId;
                        // the same values with type 8 send count 1000 and offset 0.
                        Integer localCount = count;
                        Integer localOffset = offset;
                        if (selectedListTypeId == 1 || selectedListTypeId == 8) {
                            localCount = 1000;
                            localOffset = 0;
                        }
                        else {
                            postParams.put("specialtyId", selectedSpecialityId);
                        }
                        postParams.put("type", selectedListTypeId);
                        postParams.put("year", year);
                        postParams.put("institutionId", selectedInstitutionId);
                        postParams.put("educationFormId", selectedEducationFormId);
                        postParams.put("educationLevelId", selectedEducationLevelId);
                        postParams.put("financingTypeId", selectedFinanceTypeId);
                        postParams.put("offset", localOffset);
                        postParams.put("count", localCount);
                        // isAgreed is sent for every type, including 1 and 8, where the checkbox
                        // is disabled and keeps its last value.
                        postParams.put("isAgreed", isAgreed);
                    }
                    catch (JSONException ignored) {}

                    String jsonString = postParams.toString();
                    String urlString = getResources().getString(R.string.url_api_base_old) +
                            getResources().getString(R.string.url_api_lists);
                    return networkUtils.getResponseParams(urlString, jsonString);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String loadResult) {
                // The screen may have been left while the request ran: there is no activity to show
                // the rows in then.
                if (!isAdded()) return;
                // The progress bar is hidden before the result is processed, so it also disappears
                // after a failed request.
                lists = new ArrayList<>();
                ProgressBar listsProgressbar = getActivity().findViewById(R.id.lists_progress);
                if (listsProgressbar != null) {
                    listsProgressbar.setVisibility(View.INVISIBLE);
                }

                if (loadResult != null) {
                    // removeListLocal ran before the request. After a failure, the read below sees
                    // whatever that removal left, and a null read becomes an empty list.
                    listLocal.savePreferences(loadResult);
                }
                lists = listLocal.loadListLocal();
                if (lists == null) {
                    lists = new ArrayList<>();
                }

                loadList();
            }

        }.execute();
    }

    /**
     * Wraps each raw row in the row class for the selected list type, one per row and in the same
     * order, then swaps them into the adapter. Types 5, 6, 7 and any unknown id pass the raw rows
     * unchanged.
     */
    private void loadList() {
        if (lists == null) {
            return;
        }

        listRecyclerViewDAdapter.clear();
        // Mapping: 1 to CSList, 2 to NLList, 3 to NEList, 4 to CLList, 8 to PLList, and 9 through
        // 12 to CLBList.
        switch (selectedListTypeId) {
            case 1:
                List<CSList> csLists = new ArrayList<>();
                lists.forEach(l -> {
                    // All six row classes take the same 33 fields in the same order. A new field
                    // on the raw model must be added to each of these constructor calls.
                    csLists.add(new CSList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(csLists);
                break;
            case 2:
                List<NLList> nlLists = new ArrayList<>();
                lists.forEach(l -> {
                    nlLists.add(new NLList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(nlLists);
                break;
            case 3:
                List<NEList> neLists = new ArrayList<>();
                lists.forEach(l -> {
                    neLists.add(new NEList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(neLists);
                break;
            case 4:
                List<CLList> clLists = new ArrayList<>();
                lists.forEach(l -> {
                    clLists.add(new CLList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(clLists);
                break;
            case 5:
            case 6:
            case 7:
                listRecyclerViewDAdapter.swapData(lists);
                break;
            case 8:
                List<PLList> plLists = new ArrayList<>();
                lists.forEach(l -> {
                    plLists.add(new PLList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(plLists);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                List<CLBList> clbLists = new ArrayList<>();
                lists.forEach(l -> {
                    clbLists.add(new CLBList(l.planfact, l.planfact80, l.planVip, l.planTarget,
                            l.claims, l.originClaims, l.noExamClaims, l.vipClaims, l.targetClaims, l.agreementClaims,
                            l.subjects, l.isViaRNE, l.isViaInternalExam, l.condition, l.conditionType, l.claimAccepted,
                            l.recommended, l.description, l.priority, l.isPrerogativeRight, l.iAScore, l.institution,
                            l.specialtyCode, l.specialty, l.educationForm, l.educationLevel, l.financingType, l.score,
                            l.plan, l.isOriginal, l.isAgreement,
                            l.id, l.name));
                });
                listRecyclerViewDAdapter.swapData(clbLists);
                break;
            default:
                listRecyclerViewDAdapter.swapData(lists);
                break;
        }
    }

    /**
     * The detail screen gets the list type's name and id plus the raw row. Passing the row as an
     * extra requires its class to be Parcelable or Serializable.
     */
    private void showListDetail(com.e.ncfuadmission.utils.datamodels.List item) {
            Intent intent = new Intent(getActivity(), ListsDetailActivity.class);
            intent.putExtra("title", selectedListTypeName);
            intent.putExtra("listTypeId", selectedListTypeId);
            intent.putExtra("list", item);
            startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The title and chevron toggle the filter panel. The filter button, speciality spinner and
        // agreement checkbox ids all trigger a fetch.
        switch(view.getId()) {
            case R.id.lists_up_down_ImageView:
            case R.id.text_title_lists: {
                slideFilter(isFilterLayoutVisible = !isFilterLayoutVisible);
                break;
            }
            case R.id.filter_button:
            case R.id.list_filter_spinner_Sp:
            case R.id.list_filter_isagriment: {
                getLists();
                break;
            }
            case R.id.lists_paging_begining_Button: {
                // Jumps to the first page and keeps the current page size.
                offset = 0;
                getLists();
                break;
            }
            case R.id.lists_paging_previous_Button: {
                // Moves back one page, stopping at 0. Example: offset 50 with count 100 gives -50,
                // which is clamped to 0.
                offset = offset - count;
                if (offset < 0) {
                    offset = 0;
                }
                getLists();
                break;
            }
            case R.id.lists_paging_next_Button: {
                // No further pages are requested after an empty page. When no fetch has happened
                // yet lists is null, and this does not block. Example: offset 200 with count 100
                // moves to 300.
                if (lists != null && lists.size() == 0) {
                    break;
                }
                offset = offset + count;
                getLists();
                break;
            }
        }
    }

    /**
     * true expands the filter panel and false collapses it. Callers pass the new value of
     * isFilterLayoutVisible.
     */
    private void slideFilter(Boolean flag) {
        if (!flag) {
            slideToUp();
        }
        else {
            slideToDown();
        }
    }

    @Override
    public void onListItemClick(int position) {
        Log.d(TAG, "Click item " + position);
        // The position is used directly as an index into lists. That works because loadList keeps
        // row order.
        com.e.ncfuadmission.utils.datamodels.List item = lists.get(position);
        showListDetail(item);
    }

    /**
     * Collapses the filter panel to zero height and shows the down chevron. The button label is
     * refreshed from the chosen list type.
     */
    private void slideToUp() {
        ViewGroup.LayoutParams layoutParam = listsFilterLinearLayout.getLayoutParams();
        layoutParam.height = 0;
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listsFilterLinearLayout.setLayoutParams(layoutParam);
        listsFilterLinearLayout.setVisibility(LinearLayout.INVISIBLE);
        upDownButton.setImageResource(R.drawable.ic_chevron_down_solid);

        if (selectedListTypeName.isEmpty()) {
            filterButton.setText(getString(R.string.label_getlists));
        }
        else {
            filterButton.setText(selectedListTypeName);
        }
    }

    /**
     * Expands the filter panel and shows the up chevron. getString is guarded, so a detached
     * fragment leaves the button label empty instead of throwing.
     */
    private void slideToDown() {
        ViewGroup.LayoutParams layoutParam = listsFilterLinearLayout.getLayoutParams();
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listsFilterLinearLayout.setLayoutParams(layoutParam);
        listsFilterLinearLayout.setVisibility(LinearLayout.VISIBLE);
        upDownButton.setImageResource(R.drawable.ic_chevron_up_solid);

        String buttonText = "";
        try {
            buttonText = selectedListTypeName.isEmpty() ?
                    getString(R.string.label_getlists) :
                    selectedListTypeName;
        }
        catch (Exception ignored) {}
        filterButton.setText(buttonText);
    }
}
