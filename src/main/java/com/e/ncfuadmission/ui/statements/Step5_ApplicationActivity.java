/*
 * Drives the fifth form step, with most of the screen built at run time. onCreate reads the step 4
 * specialties and any saved step 5 answers from shared preferences, then sends two OkHttp
 * requests. One fetches the exam catalog that feeds the swipeable exam list; the other fetches
 * elective disciplines, which become one spinner per group. Each callback reads the body on the
 * network thread, hands the parsing and view work to the main thread, and sets its load flag so
 * offLoadScreen can hide the overlay and the next-step button can go on. The next-step button
 * combines the adapter's check with the spinner checks, saves everything, and finishes with
 * RESULT_OK only when every check passes.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fifth step of the application form: loads the exam list and the elective disciplines for the
 * specialties chosen in step 4, restores earlier picks from "PrefStep5", and on the next-step
 * button saves them and records whether the step is valid. The loading overlay stays up until both
 * requests have finished, or until one fails.
 */
public class Step5_ApplicationActivity extends Step implements SwipeToExamCallback.RecyclerItemTouchHelperListener {
    /**
     * Count of rows added to the exam adapter, used as the position for notifyItemInserted; each
     * add raises it and each left swipe that removes a row lowers it.
     */
    private int index = 0;
    private Activity activity;

    /**
     * Starts as the empty list handed to the adapter; it is later replaced by the list restored
     * from "selectedExams" and, when the next-step button is pressed, by the adapter's current
     * list before saving.
     */
    private ArrayList<ExamResult> examResultArrayList;
    /**
     * Exam catalog parsed from the first request (Id and trimmed Name per entry), given to the
     * adapter as the choices for each row.
     */
    private ArrayList<StandartObject> examArrayList;
    /**
     * One group per distinct "kod_god" value in the elective response; each group's DisArray holds
     * a placeholder at index 0 followed by that group's disciplines in response order.
     */
    private ArrayList<ChoseExamObject> choseExamArrayList;
    /**
     * Groups saved on an earlier visit under "choseExams"; createChose only reads them, to copy
     * SelectedDis back into new groups that have the same Id.
     */
    private ArrayList<ChoseExamObject> choseExamObjects;
    /**
     * Specialties saved by step 4; this stays null when step 4 has nothing saved, and then the
     * elective request is skipped.
     */
    private ArrayList<SelectedSpecialty> selectedSpecialties;

    private ExamRecyclerViewAdapter examRecyclerViewAdapter;
    /**
     * Error labels are added in the same order as choseExamArrayList, so the next-step button can
     * match group i with label i.
     */
    private ArrayList<TextView> spinnerErrorArrayList;
    private TextView deleteInfo;
    private RecyclerView examRecyclerView;
    private ImageView addButton;
    private LinearLayout choseExamLL;
    private ConstraintLayout loadCL;

    private SharedPreferences sPref;
    private SharedPreferences sPrefStep4;
    /**
     * Stays false until the next-step button is first pressed; after that, moving a spinner back
     * to its placeholder shows its error label at once.
     */
    private boolean errorVisibility = false;

    private int arraySize;

    /**
     * Both flags must be true before offLoadScreen hides the overlay; if either request fails,
     * loadFailed hides it and says so.
     */
    private boolean examListLoad = false;
    private boolean electiveListLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step5_application);
        activity = this;
        final Context mContext = getApplicationContext();

        addButton = findViewById(R.id.add_exam);
        final Button step6Button = findViewById(R.id.buttonToStep6);
        examResultArrayList = new ArrayList<>();
        deleteInfo = findViewById(R.id.delete_info);
        spinnerErrorArrayList = new ArrayList<>();
        examRecyclerView = findViewById(R.id.exam_recycler_view);
        // Must run after examRecyclerView is looked up, because setupSwipeToExamCallback attaches
        // nothing when the view is null.
        setupSwipeToExamCallback();
        final String key = "PrefStep5";
        sPref = getSharedPreferences(key, MODE_PRIVATE);

        final String applicationKey = "PrefApplication";
        // Read only by the next-step button, which records the step's pass or fail flag in this
        // store.
        final SharedPreferences sPrefApplication = getSharedPreferences(applicationKey, MODE_PRIVATE);

        loadCL = findViewById(R.id.load_layout);
        // The overlay covers the screen from the start and is hidden only by offLoadScreen, or
        // handed to loadFailed when a request fails.
        loadCL.setVisibility(View.VISIBLE);

        choseExamLL = findViewById(R.id.choseExam);

        haveInternet(activity);


        //Получение данных из Step4
        String key4 = "PrefStep4";
        sPrefStep4 = getSharedPreferences(key4, MODE_PRIVATE);
        // "objects" holds the JSON list of specialties written by step 4.
        final String objects = sPrefStep4.getString("objects", null);
        if (objects != null) {
            JsonArray jsArray = new JsonArray();
            jsArray.add(objects);
            final Type type = new TypeToken<List<SelectedSpecialty>>() {
            }.getType();

            // Gson maps the JSON text straight into SelectedSpecialty objects; the anonymous
            // TypeToken subclass keeps the generic list type available at run time.
            selectedSpecialties = new Gson().fromJson(objects, type);
        } else {
            // Without step 4 data the screen closes. finish does not end onCreate, so the exam
            // request below is still sent, while the elective request is skipped because
            // selectedSpecialties stays null.
            Toast.makeText(activity, R.string.fill_step4, Toast.LENGTH_SHORT).show();
            finish();
        }


        // Electives chosen on an earlier visit; this is null on a first visit, and then
        // createChose restores nothing.
        final String jsonChose = sPref.getString("choseExams", null);
        if (jsonChose != null) {
            JsonArray jsArray = new JsonArray();
            jsArray.add(jsonChose);

            final Type type = new TypeToken<List<ChoseExamObject>>() {
            }.getType();

            choseExamObjects = new Gson().fromJson(jsonChose, type);
        }

        // onCreate already runs on the main thread, so this runnable runs right away; the request
        // itself goes out asynchronously through enqueue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String url;
                OkHttpClient client = new OkHttpClient();
                // The only form field is the interface language, taken from a string resource.
                FormBody requestForm = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();

                url = "https://admission-portal.example/Admission/GetEgeDisciplines";

                Request request = new Request.Builder()
                        .url(url)
                        .post(requestForm)
                        .tag("getExamList")
                        .build();
                // enqueue calls back on an OkHttp worker thread, so all view work in these
                // callbacks is posted back with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read into a string here on the worker thread, and only
                            // that string is handed to the main thread.
                            final String myResponse = Objects.requireNonNull(response.body()).string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONArray jaData = null;
                                    try {
                                        // Expects a JSON array of objects with "Id" and "Name"; a
                                        // missing key or text that is not an array throws
                                        // JSONException and stops the parse.
                                        jaData = new JSONArray(myResponse);
                                        examArrayList = new ArrayList<>();
                                        for (int i = 0; i < jaData.length(); i++) {
                                            JSONObject jsonObject = jaData.getJSONObject(i);
                                            StandartObject standartObject = new StandartObject
                                                    (jsonObject.getInt("Id"),
                                                            jsonObject.getString("Name").trim());
                                            examArrayList.add(standartObject);
                                        }
                                        arraySize = examArrayList.size();
                                        String[] items = new String[arraySize];
                                        for (int i = 0; i < arraySize; i++) {
                                            items[i] = examArrayList.get(i).Name;
                                        }

                                        final LinearLayoutManager linearLayoutManager =
                                                new LinearLayoutManager(activity);
                                        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                        examRecyclerView.setLayoutManager(linearLayoutManager);
                                        // The adapter is created before saved rows are restored,
                                        // using the still-empty examResultArrayList; the restored
                                        // rows are fed in one by one below.
                                        examRecyclerViewAdapter = new ExamRecyclerViewAdapter
                                                (
                                                        activity,
                                                        examResultArrayList,
                                                        examArrayList
                                                );
                                        examRecyclerView.setAdapter(examRecyclerViewAdapter);
                                        String key = "selectedExams";
                                        // Rows saved by an earlier next-step press; on a first
                                        // visit this is absent and the list stays empty.
                                        final String jsonExam = sPref.getString(key, null);
                                        if (jsonExam != null) {
                                            JsonArray jsArray = new JsonArray();
                                            jsArray.add(jsonExam);

                                            final Type type = new TypeToken<List<ExamResult>>() {
                                            }.getType();

                                            // The field now points to the restored list rather
                                            // than the list the adapter was built with, so each
                                            // entry reaches the adapter through addExam in the
                                            // loop below.
                                            examResultArrayList = new Gson().fromJson(jsonExam, type);
                                        }

                                        // With two saved rows, positions 0 and 1 are announced and
                                        // index ends at 2; the delete hint appears as soon as one
                                        // row has been restored.
                                        for (ExamResult examResult : examResultArrayList) {
                                            examRecyclerViewAdapter.addExam(examResult);
                                            examRecyclerViewAdapter.notifyItemInserted(index);
                                            index++;
                                            deleteInfo.setVisibility(View.VISIBLE);
                                        }
                                        // Set only after a full parse; on JSONException the flag
                                        // stays false, the overlay stays up and the next-step
                                        // button does nothing.
                                        examListLoad = true;
                                        offLoadScreen();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Closing releases the unread body before the overlay is handed to
                            // loadFailed.
                            response.close();
                            loadFailed(activity, loadCL);
                        }
                    }
                });
            }
        });
        // When this block is skipped, electiveListLoad never becomes true, so the overlay stays
        // and the next-step button returns early.
        if (selectedSpecialties != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String url;
                    OkHttpClient client = new OkHttpClient();
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("lang", getString(R.string.application_language));
                    // Each profile Id is sent once: specialties with profile Ids 7, 7 and 9 give
                    // ids[0]=7 and ids[1]=9, in the order first seen.
                    final ArrayList<Integer> profileIds = new ArrayList<>();
                    for (SelectedSpecialty selectedSpecialty : selectedSpecialties) {
                        if (!profileIds.contains(selectedSpecialty.specialty.profile.Id)) {
                            profileIds.add(selectedSpecialty.specialty.profile.Id);
                        }
                    }
                    for (int i = 0; i < profileIds.size(); i++) {
                        // Indexed names "ids[0]", "ids[1]" and so on carry the list as separate
                        // multipart fields.
                        bodyBuilder.addFormDataPart("ids[" + i + "]", profileIds.get(i).toString());
                    }
                    RequestBody requestForm = bodyBuilder.build();

                    url = "https://admission-portal.example/admission/GetSelectiveDisciplinesForEge";

                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestForm)
                            .addHeader("content-type", "multipart/form-data;")
                            .tag("getExamReasonList")
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            loadFailed(activity, loadCL);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                final String myResponse = Objects.requireNonNull(response.body()).string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONArray jaData = null;
                                        try {
                                            jaData = new JSONArray(myResponse);
                                            // Each response row is one discipline tagged with its
                                            // group key "kod_god" and the group labels "nspec",
                                            // "profileName" and "nformob"; the loop folds the rows
                                            // into groups.
                                            choseExamArrayList = new ArrayList<>();
                                            for (int i = 0; i < jaData.length(); i++) {
                                                JSONObject jsonObject = jaData.getJSONObject(i);

                                                boolean needCreateNew = true;
                                                // The first row creates a group, so the search below
                                                // has something to match.
                                                if (choseExamArrayList.size() == 0) {
                                                    createChose(jsonObject);
                                                }

                                                for (ChoseExamObject choseExamObject : choseExamArrayList) {
                                                    // Id is compared with an int, so it is unboxed; a
                                                    // match adds the discipline to that group, and no
                                                    // match leaves needCreateNew true.
                                                    if (choseExamObject.Id == jsonObject.getInt("kod_god")) {
                                                        choseExamObject.DisArray.add(
                                                                new StandartObject(
                                                                        jsonObject.getInt("kod_d"),
                                                                        jsonObject.getString("ndis").trim()
                                                                )
                                                        );
                                                        needCreateNew = false;
                                                        break;
                                                    } else {
                                                        needCreateNew = true;
                                                    }
                                                }

                                                // Trace: rows with kod_god 5, 5, 8 give group 5,
                                                // created by the size check and then filled, with
                                                // two disciplines, and group 8, created here and
                                                // filled by the second search, with one; each list
                                                // comes after its placeholder.
                                                if (needCreateNew) {
                                                    createChose(jsonObject);
                                                    for (ChoseExamObject choseExamObject : choseExamArrayList) {
                                                        if (choseExamObject.Id == jsonObject.getInt("kod_god")) {
                                                            choseExamObject.DisArray.add(
                                                                    new StandartObject(
                                                                            jsonObject.getInt("kod_d"),
                                                                            jsonObject.getString("ndis").trim()
                                                                    )
                                                            );
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            // The elective-subjects heading is added only when the
                                            // response produced at least one group.
                                            if (choseExamArrayList.size() != 0) {
                                                TextView elevtiveSubjectsTitle = new TextView(activity);
                                                elevtiveSubjectsTitle.setTextColor(getColor(R.color.black));
                                                elevtiveSubjectsTitle.setBackgroundColor(getColor(R.color.admission_light_gray));
                                                elevtiveSubjectsTitle.setText(getString(R.string.elective_subjects));
                                                elevtiveSubjectsTitle.setPadding(0, dpToPx(5), 0, dpToPx(5));
                                                elevtiveSubjectsTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                choseExamLL.addView(elevtiveSubjectsTitle);
                                            }

                                            // Each group gets its own block: a label with the
                                            // specialty, profile and form names, a spinner, a
                                            // hidden error label and, except for the last group, a
                                            // separator.
                                            for (ChoseExamObject choseExamObject : choseExamArrayList) {
                                                LinearLayout linearLayout = new LinearLayout(activity);
                                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                                linearLayout.setPadding
                                                        (
                                                                dpToPx(15), dpToPx(5),
                                                                dpToPx(15), dpToPx(5)
                                                        );

                                                View separator = new View(activity);
                                                separator.setLayoutParams(
                                                        new LinearLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                                dpToPx(1)
                                                        )
                                                );
                                                separator.setBackground(getDrawable(R.drawable.separator));

                                                TextView choseExamName = new TextView(activity);
                                                choseExamName.setText(
                                                        choseExamObject.SpecName + ", "
                                                                + choseExamObject.ProfileName + ", "
                                                                + choseExamObject.FormName
                                                );
                                                choseExamName.setTextSize(dpToPx(5));
                                                choseExamName.setTextColor(getColor(R.color.gray));
                                                choseExamName.setPadding
                                                        (
                                                                dpToPx(10), 0,
                                                                dpToPx(10), 0
                                                        );

                                                // Declared final so the spinner listener can toggle
                                                // it; it is added to spinnerErrorArrayList here,
                                                // which keeps that list in group order.
                                                final TextView spinnerError = new TextView(activity);
                                                spinnerError.setBackground(getDrawable(R.drawable.application_error_textview));
                                                spinnerError.setText(R.string.required);
                                                spinnerError.setTextSize(dpToPx(5));
                                                spinnerError.setTextColor(getColor(R.color.validate_red));
                                                spinnerError.setPadding
                                                        (
                                                                dpToPx(10), dpToPx(1),
                                                                dpToPx(10), dpToPx(1)
                                                        );
                                                spinnerError.setVisibility(View.GONE);
                                                spinnerErrorArrayList.add(spinnerError);

                                                // Its choices are the group's DisArray, so position
                                                // 0 is the placeholder with Id 0.
                                                Spinner s = new Spinner(activity);
                                                s.setAdapter(
                                                        new StandartObjectArrayAdapter(
                                                                activity,
                                                                R.layout.application_list_item,
                                                                choseExamObject.DisArray
                                                        )
                                                );

                                                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        // A real choice clears the error and stores the
                                                        // discipline in the group; choosing the placeholder
                                                        // clears SelectedDis and shows the error only after
                                                        // the first next-step press.
                                                        if (position != 0) {
                                                            spinnerError.setVisibility(View.GONE);

                                                            StandartObject selectedExamReason =
                                                                    (StandartObject) parent.getItemAtPosition(position);
                                                            choseExamObject.SelectedDis = selectedExamReason;
                                                        } else {
                                                            if (errorVisibility) {
                                                                spinnerError.setVisibility(View.VISIBLE);
                                                            }
                                                            choseExamObject.SelectedDis = null;
                                                        }

                                                        ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                });

                                                // A saved choice is found again by comparing Ids,
                                                // because the restored SelectedDis is a separate
                                                // object read back by Gson and not one of the
                                                // DisArray entries.
                                                for (StandartObject standartObject : choseExamObject.DisArray) {
                                                    if (choseExamObject.SelectedDis != null
                                                            && standartObject.Id.equals(choseExamObject.SelectedDis.Id)) {
                                                        s.setSelection(choseExamObject.DisArray.indexOf(standartObject));
                                                    }
                                                }

                                                linearLayout.addView(choseExamName);
                                                linearLayout.addView(s);
                                                linearLayout.addView(spinnerError);

                                                // indexOf gives the group's position, so the last
                                                // block is left without a separator.
                                                if (choseExamArrayList.indexOf(choseExamObject) != choseExamArrayList.size() - 1) {
                                                    linearLayout.addView(separator);
                                                }
                                                choseExamLL.addView(linearLayout);
                                            }
                                            // Like examListLoad, this is set only when the whole
                                            // elective parse succeeded.
                                            electiveListLoad = true;
                                            offLoadScreen();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                response.close();
                                loadFailed(activity, loadCL);
                            }
                        }
                    });
                }
            });
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new empty exam row is added only once the exam list has loaded and the current
                // rows pass the adapter's validation.
                if (examListLoad && examRecyclerViewAdapter.getValidate()) {
                    examRecyclerViewAdapter.addExam();
                    examRecyclerViewAdapter.notifyItemInserted(index);
                    index++;
                    deleteInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        step6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed list (see loadFailed) there is nothing to check or save.
                if (!examListLoad || !electiveListLoad) {
                    return;
                }
                // From here on, a spinner set back to its placeholder shows its error label
                // immediately.
                errorVisibility = true;

                // Starts from the adapter's own check of the exam rows; any group without a chosen
                // discipline then sets it to false and reveals that group's error label.
                boolean validation = examRecyclerViewAdapter.getValidate();

                examResultArrayList = examRecyclerViewAdapter.getExamResultArrayList();

                // i walks choseExamArrayList and spinnerErrorArrayList together, which works
                // because both were filled in the same order.
                int i = 0;
                for (ChoseExamObject choseExamObject : choseExamArrayList) {
                    if (choseExamObject.SelectedDis == null) {
                        spinnerErrorArrayList.get(i).setVisibility(View.VISIBLE);
                        validation = false;
                    }
                    i++;
                }

                // Answers are saved even when the check fails, so the next visit restores them;
                // commit writes synchronously before the screen may finish.
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("selectedExams", new Gson().toJson(examResultArrayList));
                ed.putString("choseExams", new Gson().toJson(choseExamArrayList));
                ed.commit();

                final SharedPreferences.Editor step5Edit = sPrefApplication.edit();
                // The step's pass or fail result goes to the shared "PrefApplication" store, apart
                // from the step's own answers.
                step5Edit.putBoolean("step5_validation", validation);
                step5Edit.commit();

                if (validation) {
                    Intent intent = new Intent();
                    // Only a fully valid step returns RESULT_OK; otherwise the screen stays open
                    // and shows the correction notice.
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one group from a response row and appends it to choseExamArrayList. DisArray starts
     * with the placeholder (Id 0) that the spinner treats as no choice. If saved groups exist,
     * SelectedDis is copied from a saved group with the same Id, and with several matches the last
     * one wins. A missing "kod_god", "nspec", "profileName" or "nformob" key throws JSONException,
     * which stops the whole elective parse.
     */
    private void createChose(JSONObject jsonObject) throws JSONException {
        ChoseExamObject choseExamObject = new ChoseExamObject();
        choseExamObject.Id = jsonObject.getInt("kod_god");
        choseExamObject.SpecName = jsonObject.getString("nspec").trim();
        choseExamObject.ProfileName = jsonObject.getString("profileName").trim();
        choseExamObject.FormName = jsonObject.getString("nformob").trim();
        choseExamObject.DisArray = new ArrayList<>();
        choseExamObject.DisArray.add(new StandartObject(0, getString(R.string.select_subject)));
        if (choseExamObjects != null && choseExamObjects.size() != 0) {
            for (ChoseExamObject selectChoseExamObject : choseExamObjects) {
                if (selectChoseExamObject.Id.equals(choseExamObject.Id)) {
                    choseExamObject.SelectedDis = selectChoseExamObject.SelectedDis;
                }
            }
        }
        choseExamArrayList.add(choseExamObject);
    }

    /**
     * Called by both success paths, so whichever request finishes second hides the overlay.
     */
    private void offLoadScreen() {
        if (electiveListLoad && examListLoad) {
            loadCL.setVisibility(View.INVISIBLE);
        }
    }

    private void setupSwipeToExamCallback() {
        if (examRecyclerView == null)
            return;

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToExamCallback(this));
        itemTouchHelper.attachToRecyclerView(examRecyclerView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (direction == ItemTouchHelper.LEFT) {
            if (viewHolder instanceof ExamRecyclerViewAdapter.ViewHolder) {
                examRecyclerViewAdapter.removeExam(position);
                index--;
            }

            if (examRecyclerViewAdapter.getItemCount() == 0) {
                deleteInfo.setVisibility(View.INVISIBLE);
            }
        }
    }
}
