/*
 * Runs the fourth application step: the applicant picks specialties and attaches up to ten
 * document photos, plus, with the advantage-right switch on, up to ten more and a proof document
 * type. onCreate enqueues three OkHttp requests whose callbacks parse JSON on the UI thread into
 * option lists and load flags, and offLoadScreen hides the overlay once all three flags are set.
 * Photos return through onActivityResult, become private JPEG files in createFileImage or
 * createFileImage2, and are shown as tiles. State lives in "PrefStep4"; the next button validates,
 * saves, clears steps 5 to 7 and finishes only when every required part is present.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;

/**
 * Helpers not declared here, such as loadFailed, dpToPx, scaleCenterCrop, getAppExternalFilesDir
 * and the error-view helpers, are inherited. Two parallel sets of fields and methods follow, one
 * for the main document photos and one, suffixed 2, for the advantage-right photos; each set keeps
 * its own list, counters and preference keys, so the two rows never share state.
 */
public class Step4_ApplicationActivity extends Step {
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to route a
     * result to the first or second photo row. Codes 1 and 3 are camera captures, 2 and 4 are
     * document picks.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_DOCK = 2;
    private static final int REQUEST_PICK_PHOTO_2 = 3;
    private static final int REQUEST_PICK_DOCK_2 = 4;

    /**
     * Every row of the specialty table as received, rebuilt on each successful response and handed
     * to SpecialtyAdapter whenever the specialty dialog opens.
     */
    private ArrayList<BigTableObject> bigTableArray;
    private Context context;
    private Activity activity;

    /**
     * Options for the three dialog spinners. Each list starts with a placeholder of id -1 at
     * position 0, followed by the distinct values found in the table in first-seen order; these
     * empty initial lists are replaced when the table arrives.
     */
    private ArrayList<StandartObject> selectionComArray = new ArrayList<>();
    private ArrayList<StandartObject> financingArray = new ArrayList<>();
    private ArrayList<StandartObject> formArray = new ArrayList<>();
    /**
     * Filled from the two smaller server lists; both stay null until their responses are parsed,
     * which is why the click handlers check the load flags first.
     */
    private ArrayList<StandartObject> conditionOfParticipationArray;
    private ArrayList<StandartObject> advantageRightDocuments;

    /**
     * Ids chosen in the three spinners, 0 while a placeholder is chosen; all three go to the
     * adapter together, with the search text, whenever any one of them changes.
     */
    private int selectedCompanyId;
    private int selectedFormId;
    private int selectedFinanceId;

    private SpecialtyAdapter adapter;
    private SelectedSpecialtyAdapter adapterSSA;
    private ConstraintLayout loadCL;

    /**
     * The "PrefStep4" store holds this step's state under the keys "objects", "imagePathArray",
     * "imageCounter", "imagePathArray2", "imageCounter2", "advantiveRight", "advantiveRightId" and
     * "advantiveRightName".
     */
    private SharedPreferences sPref;

    /**
     * Current chosen specialties; null until restored from preferences or confirmed in the dialog,
     * and passed to the adapter as the current selection when the dialog is rebuilt.
     */
    private ArrayList<SelectedSpecialty> selectedSpecialties;

    private HorizontalScrollView documentPhotos;
    private LinearLayout addPhotoLayout;
    private TextView photosError;
    /**
     * imagePathArray holds file paths in the same order as the tiles on screen, allImagePath is
     * that list joined with commas for storage, imageCount is the number of tiles shown (at most
     * 10), and imageCounter only grows and names each new file. Deleting lowers imageCount but
     * leaves imageCounter alone, and the counter is stored, so a new file never reuses the name of
     * an earlier one, even in a later session.
     */
    private ArrayList<String> imagePathArray;
    private String allImagePath;
    private int imageCounter;
    private int imageCount;
    /**
     * MediaStore entry the camera writes into; kept across recreation through onSaveInstanceState.
     */
    private Uri outputFileUri;
    /**
     * Reset to true before a batch of incoming photos; the first photo over the limit shows the
     * ten-photo alert and sets it false, so a multi-file pick shows that alert once.
     */
    private boolean showAlert;
    /**
     * One shared click listener for every delete icon in the first photo row; assigned in onCreate
     * before any tile is built.
     */
    private View.OnClickListener imageDelete;

    /**
     * Same roles as the fields above, for the advantage-right row. allImagePath2 stays null until
     * the switch is first turned on, which is what lets the switch restore the stored photos only
     * once.
     */
    private HorizontalScrollView documentPhotos2;
    private LinearLayout addPhotoLayout2;
    private TextView photosError2;
    private ArrayList<String> imagePathArray2;
    private String allImagePath2;
    private int imageCounter2;
    private int imageCount2;
    private Uri outputFileUri2;
    private boolean showAlert2;
    private View.OnClickListener imageDelete2;

    /**
     * Becomes true on the first press of the next button; after that, deleting the last photo of a
     * row brings that row's error view back.
     */
    private boolean errorVisibility = false;

    /**
     * Chosen proof document for the advantage right and the error view shown under its selector
     * while none is chosen (null when no error is shown). advantiveRight mirrors the switch and is
     * stored on each press of the next button.
     */
    private StandartObject advantiveRightDocumentType;
    private TextView advantiveRightError;
    private boolean advantiveRight = false;

    /**
     * One flag per server list. offLoadScreen hides the overlay only when all three are true, and
     * the specialty and document pickers do nothing while their lists' flags are false.
     */
    boolean bigTableLoad = false;
    boolean conditionOfParticipationLoad = false;
    boolean advantageRightDocumentsLoad = false;

    /**
     * Builds the fourth step screen. Three lists are loaded from the server while the loading
     * overlay is shown, and the overlay is hidden once all three have arrived or one fails. Chosen
     * specialties, photo paths and the advantage-right choice are restored from "PrefStep4", so an
     * unfinished step can be picked up again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step4_application);
        // The entries the camera writes into outlive a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            outputFileUri2 = savedInstanceState.getParcelable("outputFileUri2");
        }
        // Kept in fields because the anonymous callbacks and listeners below use them; context is
        // the application context, and activity is used for dialogs and for posting back to the UI
        // thread.
        activity = this;
        context = getApplicationContext();
        ImageView addSpecialty = findViewById(R.id.add_specialty);
        // The full-screen specialty dialog is built once here and reused on every press of the add
        // button; its select button's listener is set further down.
        final Dialog dialog = new Dialog(this, R.style.AppTheme_FullScreenDialog);
        dialog.setContentView(R.layout.step4_dialog);
        Button specialtySelectButton = dialog.findViewById(R.id.specialty_select_button);
        Button buttonToStep5 = findViewById(R.id.buttonToStep5);
        addPhotoLayout = findViewById(R.id.addPhotoLayout);
        imagePathArray = new ArrayList<>();
        documentPhotos = findViewById(R.id.document_photos);
        ListView selectedSpecialtyListView = findViewById(R.id.step4_selectedSpecialtyList);
        SwitchCompat advantiveRightSwitch = findViewById(R.id.advantiveRightSwitch);
        LinearLayout advantiveRightPhotosLL = findViewById(R.id.step4_advantiveRightPhotos);
        // The advantage-right photo section starts hidden and is shown only while the switch is
        // on.
        advantiveRightPhotosLL.setVisibility(View.GONE);
        RelativeLayout advantiveRightDocumentTypeRL = findViewById(R.id.advantiveRightDocumentType);

        addPhotoLayout2 = findViewById(R.id.addPhotoLayout_2);
        documentPhotos2 = findViewById(R.id.document_photos_2);
        imagePathArray2 = new ArrayList<>();

        LinearLayout advantiveRightLL = findViewById(R.id.step4_photos);
        advantiveRightLL.setVisibility(View.GONE);

        TextView advantiveRightDocumentTextView = findViewById(R.id.advantive_right_document);
        RelativeLayout advantiveRightSwitchLayout = findViewById(R.id.advantiveRightSwitchLayout);
        View separator = findViewById(R.id.separatorBeforAdvantiveRight);
        sPref = getSharedPreferences("PrefStep4", MODE_PRIVATE);
        SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", MODE_PRIVATE);

        // The overlay stays visible until offLoadScreen sees all three lists loaded or a failure
        // handler hides it.
        loadCL = findViewById(R.id.load_layout);
        loadCL.setVisibility(View.VISIBLE);
        haveInternet(activity);

        // onCreate already runs on the UI thread, so this runnable runs at once. It only enqueues
        // the three requests; each callback runs on an OkHttp worker thread and posts its parsing
        // back to the UI thread, so the lists and load flags are only written there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Each request posts the interface language as the "lang" form field; the three
                // responses may arrive in any order, and each handler checks the others through
                // offLoadScreen.
                RequestBody formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                Request request = new Request.Builder()
                        .url("https://admission-portal.example/Admission/GetBigTableTest")
                        .post(formBody)
                        .tag("getSpecialtyList")
                        .build();
                // On failure or on a non-success status loadFailed hides the loading overlay and
                // says that the list did not load.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            // The body is read on the worker thread before posting, because
                            // reading network data on the UI thread is not allowed; requireNonNull
                            // throws if the body is missing.
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each element is one table row. If a key is missing or
                                        // the text is not a JSON array, the JSONException is
                                        // printed, bigTableLoad stays false and the overlay stays
                                        // up.
                                        JSONArray jsonArray = new JSONArray(myResponse);
                                        // The three option lists are rebuilt from scratch, each
                                        // starting with its placeholder, so a repeated response
                                        // does not stack duplicate entries.
                                        selectionComArray = new ArrayList<>();
                                        selectionComArray.add(new StandartObject(-1, getString(R.string.admissions_campaign)));
                                        financingArray = new ArrayList<>();
                                        financingArray.add(new StandartObject(-1, getString(R.string.form_of_financing)));
                                        formArray = new ArrayList<>();
                                        formArray.add(new StandartObject(-1, getString(R.string.form_of_study)));
                                        bigTableArray = new ArrayList<>();
                                        // For each row, the company, financing and study-form ids
                                        // are added to their lists only if not yet present, found
                                        // by linear search. For rows with kod_ci 5, 5, 7 the
                                        // company list ends as placeholder, 5, 7, keeping the name
                                        // from the first row with each id.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            boolean isNewCompany = true;
                                            int companyId = object.getInt("kod_ci");
                                            String companyName = object.getString("CampaignName").trim();
                                            for (StandartObject standartObject : selectionComArray) {
                                                if (standartObject.Id == companyId) {
                                                    isNewCompany = false;
                                                    break;
                                                }
                                            }
                                            if (isNewCompany) {
                                                selectionComArray.add(new StandartObject(companyId, companyName));
                                            }

                                            boolean isNewFinance = true;
                                            int financeId = object.getInt("kod_cs");
                                            String financeName = object.getString("ncontstatus").trim();
                                            for (StandartObject standartObject : financingArray) {
                                                if (standartObject.Id == financeId) {
                                                    isNewFinance = false;
                                                    break;
                                                }
                                            }
                                            if (isNewFinance) {
                                                financingArray.add(new StandartObject(financeId, financeName));
                                            }

                                            boolean isNewForm = true;
                                            int formId = object.getInt("kformob");
                                            String formName = object.getString("nformob").trim();
                                            for (StandartObject standartObject : formArray) {
                                                if (standartObject.Id == formId) {
                                                    isNewForm = false;
                                                    break;
                                                }
                                            }
                                            if (isNewForm) {
                                                formArray.add(new StandartObject(formId, formName));
                                            }

                                            // Every row, repeated ids or not, also becomes one
                                            // BigTableObject holding all seven id and name pairs,
                                            // with names trimmed, plus the two date strings kept
                                            // as received.
                                            BigTableObject bigTableObject = new BigTableObject();
                                            bigTableObject.company = new StandartObject(companyId, companyName);
                                            bigTableObject.finance = new StandartObject(financeId, financeName);
                                            bigTableObject.educationForm = new StandartObject(formId, formName);
                                            bigTableObject.city = new StandartObject(object.getInt("kfil"), object.getString("city").trim());
                                            bigTableObject.level = new StandartObject(object.getInt("kod_ur"), object.getString("nuroven").trim());
                                            bigTableObject.profile = new StandartObject(object.getInt("profileId"), object.getString("profileName").trim());
                                            bigTableObject.specialty = new StandartObject(object.getInt("kod_sp"), object.getString("nspec").trim());
                                            bigTableObject.dateBegin = object.getString("datebegin");
                                            bigTableObject.dateEnd = object.getString("dateend");
                                            bigTableArray.add(bigTableObject);
                                        }
                                        // Set only after the whole array has parsed; offLoadScreen
                                        // then checks whether the other two lists have arrived
                                        // too.
                                        bigTableLoad = true;
                                        offLoadScreen();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Closing releases the unread response before the overlay is taken
                            // down.
                            response.close();
                            loadFailed(activity, loadCL);
                        }
                    }
                });

                okHttpClient = new OkHttpClient();
                formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                request = new Request.Builder()
                        .url("https://admission-portal.example/Admission/Get%D0%A1onditionOfParticipation")
                        .post(formBody)
                        .tag("getConditionOfParticipation")
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each element gives an "Id" and a "Name"; names are
                                        // trimmed and kept in server order.
                                        JSONArray jsonArray = new JSONArray(myResponse);
                                        conditionOfParticipationArray = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            StandartObject conditionOfParticipation = new StandartObject(object.getInt("Id"), object.getString("Name").trim());
                                            conditionOfParticipationArray.add(conditionOfParticipation);
                                        }
                                        // Saved specialties are restored here, not earlier,
                                        // because their adapter needs
                                        // conditionOfParticipationArray. "objects" is written by
                                        // the next button as Gson JSON of the adapter's objects
                                        // and read back as a List of SelectedSpecialty.
                                        String objectsJson = sPref.getString("objects", null);
                                        if (objectsJson != null) {
                                            JsonArray jsonElements = new JsonArray();
                                            jsonElements.add(objectsJson);
                                            selectedSpecialties = new Gson().fromJson(objectsJson, new TypeToken<List<SelectedSpecialty>>(){}.getType());
                                            // An empty saved list leaves the chosen list, switch
                                            // row, next button and separator hidden, but the
                                            // notice below still shows because a saved value
                                            // exists.
                                            if (selectedSpecialties.size() != 0) {
                                                // The fourth argument, true, is passed only on this
                                                // restore path; the dialog path uses the
                                                // three-argument constructor.
                                                adapterSSA = new SelectedSpecialtyAdapter(Step4_ApplicationActivity.this, selectedSpecialties, conditionOfParticipationArray, true);
                                                selectedSpecialtyListView.setAdapter(adapterSSA);
                                                advantiveRightSwitchLayout.setVisibility(View.VISIBLE);
                                                buttonToStep5.setVisibility(View.VISIBLE);
                                                separator.setVisibility(View.VISIBLE);
                                            }

                                            // Shown whenever saved specialties exist, telling the
                                            // user this step is being edited again.
                                            new AlertDialog.Builder(activity)
                                                    .setMessage(getString(R.string.edit_step4))
                                                    .setNeutralButton(getString(R.string.ok), null)
                                                    .show();
                                            showAlert = false;
                                        }
                                        conditionOfParticipationLoad = true;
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

                okHttpClient = new OkHttpClient();
                formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                request = new Request.Builder()
                        .url("https://admission-portal.example/Admission/GetAdvantageRightDocuments")
                        .post(formBody)
                        .tag("getAdvantageRightDocuments")
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()) {
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray jsonArray = new JSONArray(myResponse);
                                        // Document types are kept in server order; the picker
                                        // dialog relies on that order to map a tapped row back to
                                        // its entry.
                                        advantageRightDocuments = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            StandartObject advantageRightDocument = new StandartObject(object.getInt("Id"), object.getString("Name").trim());
                                            advantageRightDocuments.add(advantageRightDocument);
                                        }
                                        advantageRightDocumentsLoad = true;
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

        // run() is called directly, not start(), so the body executes on the current UI thread
        // during onCreate; that is what lets it touch views and set listeners.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // удаление изображения в списке
                imageDelete = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped icon sits inside a tile RelativeLayout whose parent is the
                        // photo row.
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
                        LinearLayout linearLayout = (LinearLayout) relativeLayout.getParent();
                        // The row's tiles start at child index 1, so a tile's path index is its
                        // child index minus one: the tile at child index 3 maps to imagePathArray
                        // entry 2.
                        int position = linearLayout.indexOfChild(relativeLayout) - 1;
                        // The file is deleted and its path removed before the view goes, so disk,
                        // list and row stay in step.
                        File file = new File(imagePathArray.get(position));
                        file.delete();
                        imagePathArray.remove(position);
                        relativeLayout.startAnimation(animation);
                        linearLayout.removeView(relativeLayout);
                        imageCount--;
                        // The stored path string is rebuilt from what remains, and imageCounter is
                        // saved unchanged, so later files keep counting upward. With paths a, b, c
                        // and b deleted, "a,c" is stored.
                        allImagePath = "";
                        for (int i = 0; i < imagePathArray.size(); i++) {
                            allImagePath += i == 0 ? imagePathArray.get(i) : "," + imagePathArray.get(i);
                        }
                        SharedPreferences.Editor editor = sPref.edit();
                        editor.putString("imagePathArray", allImagePath);
                        editor.putInt("imageCounter", imageCounter);
                        editor.commit();
                        // The missing-photos error comes back only after a next-button press has
                        // set errorVisibility and only if no error view is already shown.
                        if (imageCount == 0 && photosError == null && errorVisibility) {
                            photosError = setPhotoError(context, documentPhotos);
                        }
                        if (imageCount < 10) { // выводим кнопку добавления иображений, если картинок по количеству нет лимита
                            // Below the limit, the add control slides back in if a tenth photo had
                            // hidden it.
                            if (addPhotoLayout.getVisibility() == View.GONE) {
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                                addPhotoLayout.startAnimation(animation1);
                                addPhotoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                // Same steps as imageDelete, for the advantage-right row, its list, its counters
                // and its keys ending in 2.
                imageDelete2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout relativeLayout = (RelativeLayout) v.getParent();
                        LinearLayout linearLayout = (LinearLayout) relativeLayout.getParent();
                        int position = linearLayout.indexOfChild(relativeLayout) - 1;
                        File file = new File(imagePathArray2.get(position));
                        file.delete();
                        imagePathArray2.remove(position);
                        relativeLayout.startAnimation(animation);
                        linearLayout.removeView(relativeLayout);
                        imageCount2--;
                        allImagePath2 = "";
                        for (int i = 0; i < imagePathArray2.size(); i++) {
                            allImagePath2 += i == 0 ? imagePathArray2.get(i) : "," + imagePathArray2.get(i);
                        }
                        SharedPreferences.Editor editor = sPref.edit();
                        editor.putString("imagePathArray2", allImagePath2);
                        editor.putInt("imageCounter2", imageCounter2);
                        editor.commit();
                        if (imageCount2 == 0 && photosError2 == null && errorVisibility) {
                            photosError2 = setPhotoError(context, documentPhotos2);
                        }
                        if (imageCount2 < 10) { // выводим кнопку добавления иображений, если картинок по количеству нет лимита
                            if (addPhotoLayout2.getVisibility() == View.GONE) {
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                                addPhotoLayout2.startAnimation(animation1);
                                addPhotoLayout2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                //  есть ли преимущественные права (да/нет)
                advantiveRightSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                    // Turning the switch on shows the advantage-right section. The first time,
                    // while allImagePath2 is still null, the stored second photo set is read and
                    // each path that still loads gets a tile; later toggles find allImagePath2 set
                    // and skip the reload, so tiles are not doubled.
                    if(b) {
                        advantiveRightPhotosLL.setVisibility(View.VISIBLE);
                        advantiveRight = true;
                        if(allImagePath2 == null) {
                            // imageCounter2 is restored first, so new files keep counting from the
                            // stored value.
                            imageCounter2 = sPref.getInt("imageCounter2", 0);
                            allImagePath2 = sPref.getString("imagePathArray2", "");
                            String[] pathStrings =  allImagePath2.split(",");
                            if (pathStrings[0] != "") {
                                for (int i = 0; i < pathStrings.length; i++) {
                                    // A path whose file no longer opens is left out of
                                    // imagePathArray2.
                                    if (GetFileImage2(pathStrings[i])) {
                                        imagePathArray2.add(pathStrings[i]);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Turning the switch off only hides the section and clears the flag;
                        // photos, files and paths stay.
                        advantiveRightPhotosLL.setVisibility(View.GONE);
                        advantiveRight = false;
                    }
                });

                // The listener above is set before the saved state is restored, so
                // setChecked(true) runs it when it changes the state and the second photo set is
                // restored with it.
                advantiveRight = sPref.getBoolean("advantiveRight", false);
                if (advantiveRight) {
                    advantiveRightSwitch.setChecked(true);
                }
                // A stored document type is used only when its id is non-zero and a name was
                // saved; nothing is stored for it until a type is chosen and the next button
                // pressed.
                int advantiveRightId = sPref.getInt("advantiveRightId", 0);
                String advantiveRightName = sPref.getString("advantiveRightName", "");
                if (advantiveRightId != 0 && advantiveRightName != "") {
                    advantiveRightDocumentType = new StandartObject(advantiveRightId, advantiveRightName);
                    advantiveRightDocumentTextView.setText(advantiveRightDocumentType.Name);
                }

                // загрузка изображений предыдущей сессии
                imageCounter = sPref.getInt("imageCounter", 0);
                // The counter is read before any new file is made, so new names continue past old
                // ones. Each stored path that still opens gets a tile and returns to
                // imagePathArray in stored order; paths that fail are dropped.
                allImagePath = sPref.getString("imagePathArray", "");
                String[] pathStrings =  allImagePath.split(",");
                if (pathStrings[0] != "") {
                    for (int i = 0; i < pathStrings.length; i++) {
                        if (GetFileImage(pathStrings[i])) {
                            imagePathArray.add(pathStrings[i]);
                        }
                    }
                }

                // выбор документа, подтверждающего преимущественное право
                advantiveRightDocumentTypeRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After a failed list (see loadFailed) there is nothing to choose from.
                        if (!advantageRightDocumentsLoad) {
                            return;
                        }
                        // A fresh dialog is built on each tap: a ScrollView holding a vertical
                        // list with one TextView per document type, padded 14 by 7 after dpToPx.
                        final Dialog dialog = new Dialog(Step4_ApplicationActivity.this);
                        FrameLayout.LayoutParams window = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setBackgroundColor(context.getColor(R.color.white));
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ScrollView scrollView = new ScrollView(context);
                        scrollView.setLayoutParams(scrollParams);
                        scrollView.addView(linearLayout);

                        int padding = dpToPx(14);
                        int paddingVertical = dpToPx(7);
                        linearLayout.setPadding(0, paddingVertical, 0, paddingVertical);

                        // One listener serves every row. Rows are added in list order, so a row's
                        // child index equals its index in advantageRightDocuments: the third row
                        // picks entry 2. A choice also removes the error under the selector and
                        // closes the dialog.
                        View.OnClickListener elementClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LinearLayout parent = ((LinearLayout) view.getParent());
                                advantiveRightDocumentType = advantageRightDocuments.get(parent.indexOfChild(view));
                                advantiveRightDocumentTextView.setText(advantiveRightDocumentType.Name);
                                if (advantiveRightError != null) {
                                    LinearLayout parentView = (LinearLayout) advantiveRightError.getParent();
                                    parentView.removeView(advantiveRightError);
                                    advantiveRightError = null;
                                }
                                dialog.dismiss();
                            }
                        };
                        for (StandartObject advRD : advantageRightDocuments) {
                            TextView textView = new TextView(context);
                            textView.setPadding(padding, paddingVertical, padding, paddingVertical);
                            textView.setText(advRD.Name);
                            textView.setOnClickListener(elementClick);
                            linearLayout.addView(textView);
                        }

                        linearLayout.setLayoutParams(window);
                        dialog.setContentView(scrollView);
                        dialog.show();
                    }
                });

                // добавление специальностей
                addSpecialty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a failed list (see loadFailed) there is nothing to choose from.
                        if (!bigTableLoad || !conditionOfParticipationLoad) {
                            return;
                        }
                        // Views are looked up in the reused dialog on every open and fresh
                        // adapters are set each time, so the spinners and list reflect the latest
                        // loaded data.
                        Spinner comSpinner = dialog.findViewById(R.id.company);
                        Spinner financeSpinner = dialog.findViewById(R.id.finance);
                        Spinner eduFormSpinner = dialog.findViewById(R.id.form);
                        final ListView bigTableListView = dialog.findViewById(R.id.step4_specialtyList);
                        final EditText editText = dialog.findViewById(R.id.edSearch);
                        final TextView selectedSpecCount = dialog.findViewById(R.id.selectedSpecCount);
                        // адаптеры
                        StandartObjectArrayAdapter comAdapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, selectionComArray);
                        comSpinner.setAdapter(comAdapter);
                        StandartObjectArrayAdapter financeAdapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, financingArray);
                        financeSpinner.setAdapter(financeAdapter);
                        StandartObjectArrayAdapter eduFormAdapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, formArray);
                        eduFormSpinner.setAdapter(eduFormAdapter);
                        // When specialties are already chosen, their table rows are passed to the
                        // adapter as the current selection; otherwise the three-argument
                        // constructor is used.
                        if (selectedSpecialties != null) {
                            ArrayList<BigTableObject> selectionSpecialtyList = new ArrayList<>();
                            for (SelectedSpecialty selectedSpecialty : selectedSpecialties) {
                                selectionSpecialtyList.add(selectedSpecialty.specialty);
                            }
                            adapter = new SpecialtyAdapter(context, bigTableArray, selectedSpecCount, selectionSpecialtyList);
                        } else {
                            adapter = new SpecialtyAdapter(context, bigTableArray, selectedSpecCount);
                        }

                        bigTableListView.setAdapter(adapter);
                        // обрабатываем изменение текста в поле EditText
                        editText.addTextChangedListener(new TextWatcher() {
                            // Each edit sends the whole current text to the adapter's filter.
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                System.out.println("Text [" + s + "]");
                                adapter.getFilter().filter(s.toString());
                            }
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }
                            public void afterTextChanged(Editable s) {
                            }
                        });
                        comSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0 is the -1 placeholder, turned into id 0 rather than
                                // passed as -1. Every spinner change sends all three ids and the
                                // current search text together.
                                if(position != 0) {
                                    StandartObject standartObject = (StandartObject)parent.getItemAtPosition(position);
                                    selectedCompanyId = standartObject.Id;
                                }
                                else selectedCompanyId = 0;
                                adapter.setFilters(selectedCompanyId, selectedFormId, selectedFinanceId, editText.getText());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });
                        eduFormSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Same mapping as for the company spinner.
                                if(position != 0) {
                                    StandartObject standartObject = (StandartObject) parent.getItemAtPosition(position);
                                    selectedFormId = standartObject.Id;
                                }
                                else selectedFormId = 0;
                                adapter.setFilters(selectedCompanyId, selectedFormId, selectedFinanceId, editText.getText());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });
                        financeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Same mapping as for the company spinner.
                                if(position != 0) {
                                    StandartObject standartObject = (StandartObject) parent.getItemAtPosition(position);
                                    selectedFinanceId = standartObject.Id;
                                }
                                else selectedFinanceId = 0;
                                adapter.setFilters(selectedCompanyId, selectedFormId, selectedFinanceId, editText.getText());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // не выдвигать клавиатуру
                        // The dialog fills the screen in both directions.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        dialog.show();
                    }
                });
                // нажатие на кнопку с выбором специальности
                specialtySelectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collects every adapter row whose checked flag is set. The adapter always
                        // exists here, because this button lives in the dialog and the dialog is
                        // only shown by the add handler, which sets the adapter first.
                        ArrayList<BigTableObject> selectedSpecialtyArray = new ArrayList<>();
                        for (BigTableObject object: adapter.getBox()) {
                            if (object.checked) {
                                selectedSpecialtyArray.add(object);
                            }
                        }
                        // A non-empty choice gets a new chosen-list adapter; selectedSpecialties
                        // takes its objects, and the switch row, next button and separator appear
                        // before the dialog closes.
                        if (selectedSpecialtyArray.size() != 0) {
                            adapterSSA = new SelectedSpecialtyAdapter(Step4_ApplicationActivity.this, selectedSpecialtyArray, conditionOfParticipationArray);
                            selectedSpecialties = adapterSSA.getObjects();
                            selectedSpecialtyListView.setAdapter(adapterSSA);
                            advantiveRightSwitchLayout.setVisibility(View.VISIBLE);
                            buttonToStep5.setVisibility(View.VISIBLE);
                            separator.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                        else {
                            // With nothing checked, the dialog stays open and an alert asks for a
                            // choice.
                            AlertDialog ad = new AlertDialog.Builder(Step4_ApplicationActivity.this)
                                    .setMessage(getString(R.string.select_specialty))
                                    .setNeutralButton(getString(R.string.ok), null)
                                    .show();
                            showAlert = false;
                        }
                    }
                });

                buttonToStep5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // From this press on, error views may reappear after deletions.
                        errorVisibility = true;
                        // проверка полей на заполненность + вывод сообщений об ошибках
                        if (imageCount == 0 && photosError == null) {
                            photosError = setPhotoError(context, documentPhotos);
                        }
                        if (imageCount2 == 0 && photosError2 == null) {
                            photosError2 = setPhotoError(context, documentPhotos2);
                        }
                        // Errors are shown for an empty photo row or a missing document type
                        // whether or not they are needed; only the done test below decides whether
                        // the step passes.
                        if (advantiveRightDocumentType == null && advantiveRightError == null) {
                            advantiveRightError = setRelativeLayoutError(context, advantiveRightDocumentTypeRL);
                        }
                        // ошибки выведены

                        boolean validate = false;
                        // Without a chosen list, validate stays false and the step cannot pass.
                        // The adapter's objects are saved as JSON under "objects" for the restore
                        // in onCreate.
                        boolean existSpecialCondition = false;
                        SharedPreferences.Editor editor = sPref.edit();
                        if (adapterSSA != null) {
                            validate = adapterSSA.getValidate();
                            editor.putString("objects", (new Gson()).toJson(adapterSSA.getObjects()));
                            existSpecialCondition = adapterSSA.getExistSpecialCondition();
                        }
                        // The switch state is saved even when the step fails, so the screen
                        // reopens as it was left.
                        editor.putBoolean("advantiveRight", advantiveRight);

                        // Without a chosen type, the previously stored id and name are left as
                        // they were.
                        if (advantiveRightDocumentType != null) {
                            editor.putInt("advantiveRightId", advantiveRightDocumentType.Id);
                            editor.putString("advantiveRightName", advantiveRightDocumentType.Name);
                        }

                        editor.commit();

                        boolean done = true;
                        // The step is done only when the adapter validates, photos exist if any
                        // chosen specialty has a special condition, and, with the switch on, there
                        // is at least one second-row photo and a document type. Validate true, a
                        // special condition and imageCount 0 give false; with one photo and the
                        // switch off, true.
                        if(validate == false || (existSpecialCondition && imageCount == 0) ||
                                (advantiveRight && (imageCount2 == 0 || advantiveRightDocumentType == null)))
                            done = false;
                        // соответственно и в основном Preference говорим, что пятый шаг не валиден
                        SharedPreferences.Editor editorApplication = sPrefApplication.edit();
                        // step4_validation is written true or false, and the later steps' flags
                        // are removed, so every press, passing or not, leaves steps 5 to 7
                        // unvalidated.
                        editorApplication.putBoolean("step4_validation", done);
                        editorApplication.remove("step5_validation");
                        editorApplication.remove("step6_validation");
                        editorApplication.remove("step7_validation");
                        editorApplication.commit();

                        // очищаем данные следующих шагов
                        SharedPreferences sPref5 = getSharedPreferences("PrefStep5", MODE_PRIVATE);
                        // Their stored data is wiped too, so those steps start empty after any
                        // press here.
                        sPref5.edit().clear().commit();
                        SharedPreferences sPref6 = getSharedPreferences("PrefStep6", MODE_PRIVATE);
                        sPref6.edit().clear().commit();
                        SharedPreferences sPref7 = getSharedPreferences("PrefStep7", MODE_PRIVATE);
                        sPref7.edit().clear().commit();

                        if(done) {
                            // переход к следующему этапу
                            Intent returnIntent = new Intent();
                            // The caller gets RESULT_OK with an empty intent; on failure the
                            // screen stays and the correct-mistakes notice appears.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * Called from every list handler, so the last list to arrive hides the overlay, whatever the
     * order. The non-short-circuit & gives the same result as && here, and INVISIBLE hides the
     * overlay while keeping its layout space.
     */
    private void offLoadScreen() {
        if (bigTableLoad & conditionOfParticipationLoad & advantageRightDocumentsLoad) {
            loadCL.setVisibility(View.INVISIBLE);
        }
    }

    // отправка на камеру
    public void openCamera(View view) {
        // Needs both CAMERA and WRITE_EXTERNAL_STORAGE; without either, both are requested instead
        // of opening the camera.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // An empty MediaStore image row of type image/jpeg is inserted to get a content Uri;
            // the camera app writes the full photo into it through EXTRA_OUTPUT, and the grant
            // flags let that app read and write the Uri.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // The Uri is in outputFileUri before the camera starts, so onSaveInstanceState can
            // keep it if this activity is recreated meanwhile.
            startActivityForResult(captureIntent, REQUEST_PICK_PHOTO);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
        }
    }

    public void openPhoneStorage(View view){
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeType = new String[2];
        mimeType[0] = "image/png";
        mimeType[1] = "image/jpeg";
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // The picker starts at once when storage permission is held; otherwise the permission is
        // requested first.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK);
        } else {
            int REQUEST_CODE_PERMISSION = 1;
            String[] mPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(mPermission, REQUEST_CODE_PERMISSION);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_PICK_DOCK);
            }
        }
    }

    // отправка на камеру
    public void openCamera2(View view) {
        // Same as openCamera, but the entry goes into outputFileUri2 and the result returns as
        // REQUEST_PICK_PHOTO_2 for the second row.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri2 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri2);
            startActivityForResult(captureIntent, REQUEST_PICK_PHOTO_2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * Same picker as openPhoneStorage, with the result returning as REQUEST_PICK_DOCK_2.
     */
    public void openPhoneStorage2(View view){
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeType = new String[2];
        mimeType[0] = "image/png";
        mimeType[1] = "image/jpeg";
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK_2);
        } else {
            int REQUEST_CODE_PERMISSION = 1;
            String[] mPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(mPermission, REQUEST_CODE_PERMISSION);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_PICK_DOCK_2);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore at the top of onCreate; without it, a recreated activity would
        // hold null Uris when the camera result arrives.
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
        outState.putParcelable("outputFileUri2", outputFileUri2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_PICK_PHOTO: // сделанное фото на камеру
                    // notifyChange tells observers of the Uri that the camera wrote to it;
                    // showAlert is reset so an over-limit photo shows the alert.
                    getContentResolver().notifyChange(outputFileUri, null);
                    showAlert = true;
                    try {
                        createFileImage(outputFileUri);
                        // The photo now lives in the private file only, so the camera's gallery
                        // entry goes.
                        getContentResolver().delete(outputFileUri, null, null);
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_PICK_DOCK: // выбранное фото из галереи
                    // Several picked files come as ClipData and are processed one by one in pick
                    // order; a single file comes through getData.
                    if(data.getClipData() != null) {
                        showAlert = true;
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            createFileImage(uri);
                        }
                    } else {
                        Uri uri = data.getData();
                        createFileImage(uri);
                    }
                    break;

                // Same handling as the two cases above, feeding the second row.
                case REQUEST_PICK_PHOTO_2: // сделанное фото на камеру
                    getContentResolver().notifyChange(outputFileUri2, null);
                    showAlert2 = true;
                    try {
                        createFileImage2(outputFileUri2);
                        getContentResolver().delete(outputFileUri2, null, null);
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_PICK_DOCK_2: // выбранное фото из галереи
                    if(data.getClipData() != null) {
                        showAlert2 = true;
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri uri2 = data.getClipData().getItemAt(i).getUri();
                            createFileImage2(uri2);
                        }
                    } else {
                        Uri uri2 = data.getData();
                        createFileImage2(uri2);
                    }
                    break;
            }
        }
    }

    /**
     * Copies one image Uri into a private JPEG and adds a tile for it. With ten tiles already
     * shown it stores nothing and shows the limit alert at most once per batch. Otherwise it reads
     * the EXIF orientation, decodes the bitmap, shrinks it if a side exceeds 1920, rotates it,
     * writes the file, records the path and saves the list. An IOException from opening, reading
     * or writing is printed and that photo is skipped.
     */
    private void createFileImage(Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri))
        {
            // imageCount counts shown tiles, so the check allows the tenth photo and refuses the
            // eleventh.
            if (imageCount > 9) {
                if (showAlert) {
                    AlertDialog ad = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.limit_max_photo_10))
                            .setNeutralButton(getString(R.string.ok), null)
                            .show();
                    showAlert = false;
                }
            } else {
                // Only the orientation tag is read from this stream; mirrored and transposed
                // orientations get no rotation.
                ExifInterface ei = new ExifInterface(stream); // метадата изображения
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int rotate;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotate = 0;
                        break;
                }
                // The bitmap is decoded again through the content resolver at full size, before
                // any scaling.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                double width = bitmap.getWidth();
                double height = bitmap.getHeight();
                // Only images with a side over 1920 are shrunk. For 3000×4000, ratio is 0.75 and
                // scaleCenterCrop gets (1920, 1440); for 4000×3000 it gets (1440, 1920); a
                // 2500×2500 image gets (1920, 1920). The int casts drop any fraction.
                if (width > 1920 || height > 1920) {
                    if (width < height) {
                        double ratio = width / height;
                        width = 1920;
                        height = 1920 * ratio;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    } else if (width > height){
                        double ratio = height / width;
                        width = 1920 * ratio;
                        height = 1920;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    } else {
                        width = 1920;
                        height = 1920;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    }
                }

                // Rotation comes after scaling, on the smaller bitmap; a 90 or 270 rotation swaps
                // the output's width and height.
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // для камеры 29 версия хранилища
                File path = getAppExternalFilesDir();
                // добавление нового изображения
                File file;
                // The counter is raised before naming, so a fresh store's first file is number 1
                // and later names follow the stored counter.
                imageCounter++;
                // Below Android 10 (API 29), files go into an "AdmissionDocs" subfolder as
                // step4.1_N.dv; from Android 10 on, straight into the folder as .step4.1_N.jpg, a
                // leading dot marking the name hidden by convention.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File imageDir = new File(path, "/"+"AdmissionDocs");
                    if (!imageDir.exists()) { // путь
                        imageDir.mkdirs();
                    }
                    String fileName = "step4.1_" + imageCounter;
                    file = new File(imageDir, fileName+".dv");
                } else {
                    String fileName = "step4.1_" + imageCounter;
                    file = new File(path, "." + fileName + ".jpg");
                }
                OutputStream outputStream = new FileOutputStream(file);
                // JPEG at quality 80; this stream is not in the try-with-resources, so it is
                // flushed and closed by hand.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

                // Flush & close stream
                outputStream.flush();
                outputStream.close();

                // The path is added before the tile, so list order and tile order match for
                // imageDelete.
                imagePathArray.add(file.getPath());

                // заполнение LinearLayout изображением и кнопкой
                createPhotoImageView(rotatedBitmap);

                // сохраняем
                SharedPreferences.Editor editor = sPref.edit();
                // The whole list is re-joined and saved with the counter after each photo, so a
                // restart sees every stored file.
                allImagePath = "";
                for (int i = 0; i < imagePathArray.size(); i++) {
                    allImagePath += i == 0 ? imagePathArray.get(i) : "," + imagePathArray.get(i);
                }
                editor.putString("imagePathArray", allImagePath);
                editor.putInt("imageCounter", imageCounter);
                editor.commit();


                // A successful photo clears the missing-photos error if one is shown.
                if (photosError != null) {
                    removeError(photosError);
                    photosError = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as createFileImage for the advantage-right row: limit via imageCount2 and
     * showAlert2, files named step4.2_N, list imagePathArray2, keys ending in 2, and tiles through
     * createPhotoImageView2.
     */
    private void createFileImage2(Uri uri) {
        try (InputStream stream = activity.getContentResolver().openInputStream(uri))
        {
            if (imageCount2 > 9) {
                if (showAlert2) {
                    AlertDialog ad = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.limit_max_photo_10))
                            .setNeutralButton(getString(R.string.ok), null)
                            .show();
                    showAlert2 = false;
                }
            } else {
                ExifInterface ei = new ExifInterface(stream); // метадата изображения
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int rotate;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        rotate = 0;
                        break;
                }
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                double width = bitmap.getWidth();
                double height = bitmap.getHeight();
                if (width > 1920 || height > 1920) {
                    if (width < height) {
                        double ratio = width / height;
                        width = 1920;
                        height = 1920 * ratio;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    } else if (width > height){
                        double ratio = height / width;
                        width = 1920 * ratio;
                        height = 1920;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    } else {
                        width = 1920;
                        height = 1920;
                        bitmap = scaleCenterCrop(bitmap, (int)width, (int)height);
                    }
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // для камеры 29 версия хранилища
                File path = getAppExternalFilesDir();
                // добавление нового изображения
                File file;
                imageCounter2++;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File imageDir = new File(path, "/"+"AdmissionDocs");
                    if (!imageDir.exists()) { // путь
                        imageDir.mkdirs();
                    }
                    String fileName = "step4.2_" + imageCounter2;
                    file = new File(imageDir, fileName+".dv");
                } else {
                    String fileName = "step4.2_" + imageCounter2;
                    file = new File(path, "." + fileName + ".jpg");
                }
                OutputStream outputStream = new FileOutputStream(file);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

                // Flush & close stream
                outputStream.flush();
                outputStream.close();

                imagePathArray2.add(file.getPath());

                // заполнение LinearLayout изображением и кнопкой
                createPhotoImageView2(rotatedBitmap);

                // сохраняем
                SharedPreferences.Editor editor = sPref.edit();
                allImagePath2 = "";
                for (int i = 0; i < imagePathArray2.size(); i++) {
                    allImagePath2 += i == 0 ? imagePathArray2.get(i) : "," + imagePathArray2.get(i);
                }
                editor.putString("imagePathArray2", allImagePath2);
                editor.putInt("imageCounter2", imageCounter2);
                editor.commit();


                if (photosError2 != null) {
                    removeError(photosError2);
                    photosError2 = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a tile from a stored path at restore time. Opening the stream first makes a missing
     * file throw, so the method returns false and the caller drops the path; the stream itself is
     * never read.
     */
    private boolean GetFileImage(String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        try (InputStream stream = context.getContentResolver().openInputStream(uri))
        {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // заполнение LinearLayout изображением и кнопкой
            createPhotoImageView(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as GetFileImage for the second row, adding the tile with createPhotoImageView2.
     */
    private boolean GetFileImage2(String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        try (InputStream stream = context.getContentResolver().openInputStream(uri))
        {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // заполнение LinearLayout изображением и кнопкой
            createPhotoImageView2(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one tile: the bitmap is center-cropped and given 10 dp rounded corners, then placed
     * in a RelativeLayout 105 dp wide plus 5 dp padding on each side, so 115 by 140 dp, with a
     * delete icon pinned to the top end, 5 dp down and 10 dp in. Every tile uses the shared
     * imageDelete listener.
     */
    private void createPhotoImageView(Bitmap bitmap) {
        LinearLayout linearLayout = findViewById(R.id.image_constraint_layout);
        int height = 140;
        int width = 105;
        int margin = 5;
        int radius = 10;
        bitmap = scaleCenterCrop(bitmap, dpToPx(height), dpToPx(width));
        bitmap = getRoundedCornerBitmap(bitmap, dpToPx(radius));
        RelativeLayout relativeLayout;

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(dpToPx(margin), 0, dpToPx(margin), 0);

        relativeLayout = new RelativeLayout(context); // создается
        // The tile is appended after any earlier tiles, which keeps tile order equal to
        // imagePathArray order.
        linearLayout.addView(relativeLayout);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(width) + dpToPx(margin) * 2, dpToPx(height)));

        relativeLayout.addView(imageView);

        ImageView imageDeleteImageView = new ImageView(context);
        imageDeleteImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.setMargins(0, dpToPx(margin), dpToPx(radius), 0);
        imageDeleteImageView.setLayoutParams(layoutParams);
        imageDeleteImageView.setOnClickListener(imageDelete);

        relativeLayout.addView(imageDeleteImageView);

        // imageCount rises with every tile, restored ones included; at ten the add control is
        // hidden, and createFileImage checks the same counter before adding.
        if (++imageCount >= 10) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same tile as createPhotoImageView for the second row, with the delete listener imageDelete2.
     */
    private void createPhotoImageView2(Bitmap bitmap) {
        final LinearLayout linearLayout = findViewById(R.id.image_constraint_layout_2);
        int height = 140;
        int width = 105;
        int margin = 5;
        int radius = 10;
        bitmap = scaleCenterCrop(bitmap, dpToPx(height), dpToPx(width));
        bitmap = getRoundedCornerBitmap(bitmap, dpToPx(radius));
        RelativeLayout relativeLayout;

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(dpToPx(margin), 0, dpToPx(margin), 0);

        relativeLayout = new RelativeLayout(context); // создается
        // The tile is attached through post, so it joins the row on a later pass of the UI message
        // loop; the lines below finish building it before that happens.
        linearLayout.post(() -> linearLayout.addView(relativeLayout)); // помещается
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(width) + dpToPx(margin) * 2, dpToPx(height)));

        relativeLayout.addView(imageView);

        ImageView imageDeleteImageView = new ImageView(context);
        imageDeleteImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.setMargins(0, dpToPx(margin), dpToPx(radius), 0);
        imageDeleteImageView.setLayoutParams(layoutParams);
        imageDeleteImageView.setOnClickListener(imageDelete2);

        relativeLayout.addView(imageDeleteImageView);

        // The limit is counted when the tile is created, not when it is attached.
        if (++imageCount2 >= 10) {
            addPhotoLayout2.setVisibility(View.GONE);
        }
    }
}
