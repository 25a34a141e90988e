/*
 * Collects the identity-document step of an admission application: a citizenship and a document
 * type chosen from lists fetched by two POST requests, document series, number, issuer, issue
 * date, department code, a snils field, and up to ten document photos. onCreate wires the views,
 * starts both requests, attaches validators and listeners, and restores earlier input and photo
 * thumbnails from the PrefStep2 preferences. Photos from the camera or the document picker arrive
 * in onActivityResult and go to createFileImage, which scales, rotates and writes them to app
 * storage and adds a thumbnail through createPhotoImageView; the delete listener undoes both. The
 * next-step button saves all input, stores a step2_validation flag in PrefApplication, and
 * finishes with RESULT_OK only when every check passes.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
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
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The caller receives RESULT_OK only after a fully valid submit; on any failed check the activity
 * stays open.
 */
public class Step2_ApplicationActivity extends Step {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
     * capture from a document-picker result.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_DOCK = 2;

    private Context context;
    private Activity activity;
    /**
     * Set by openCamera to the MediaStore entry the camera fills, and read back in the
     * REQUEST_PICK_PHOTO case as the photo's source.
     */
    private Uri outputFileUri;
    /**
     * Lets createFileImage show the ten-photo limit dialog once per batch: onActivityResult sets
     * it, and the first refused file clears it.
     */
    private boolean showAlert;
    /**
     * Paths of saved photo files, kept in the same order as the thumbnails in the photo container.
     */
    private ArrayList<String> imagePathArray;
    private SharedPreferences sPref;
    /**
     * imageCount is the number of thumbnails on screen, raised in createPhotoImageView and lowered
     * on delete; imageCounter only grows and is persisted, so each new file gets a fresh name.
     * Example: with files 1 and 2 saved and file 1 deleted, the next photo is named with 3.
     */
    private int imageCount;
    private int imageCounter;

    private ArrayList<StandartObject> citizenshipList;
    private ArrayList<StandartObject> documentTypeList;

    /**
     * Comma-joined form of imagePathArray as last written to preferences, for example paths a and
     * b give a,b.
     */
    private String allImagePath;
    /**
     * Spinner indexes; 0 is the placeholder entry, so 0 means nothing chosen and no saved
     * selection is reapplied.
     */
    private int citizenshipPosition;
    private int docTypePosition;
    private LinearLayout addPhotoLayout;
    private HorizontalScrollView documentPhotos;
    private TextView photosError;
    /**
     * Becomes true on the first submit; before that, clearing a spinner or deleting the last photo
     * shows no error label.
     */
    private boolean errorVisibility = false;
    /**
     * Error labels currently shown, or null; tracking them keeps a label from being added twice
     * and lets a valid choice remove it.
     */
    private TextView citizenshipError = null;
    private TextView documentTypeError = null;
    private ConstraintLayout loadCL;
    /**
     * Each list response sets its flag after filling its spinner; offLoadScreen needs both.
     */
    private boolean citizenshipLoad = false;
    private boolean docTypeLoad = false;
    private EditText issuedDateEdit;
    /**
     * Result of the last submit check, stored in PrefApplication as step2_validation.
     */
    private boolean validation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step2_application);
        // The entry the camera writes into outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        activity = this;
        context = getApplicationContext();

        // Holds the chosen citizenship, document type and issue date, which the listeners below
        // fill and the submit check reads.
        AbitRequest abitRequest = new AbitRequest();

        Spinner citizenship = findViewById(R.id.citizenship);
        Spinner documentType = findViewById(R.id.documentType);

        issuedDateEdit = findViewById(R.id.issuedDateEdit);


        Button buttonToStep3 = findViewById(R.id.buttonToStep3);
        EditText pasportSeries = findViewById(R.id.pasportSeries);
        EditText pasportNumber = findViewById(R.id.pasportNumber);
        EditText pasportWhoIssued = findViewById(R.id.pasportWhoIssued);
        EditText departmentCode = findViewById(R.id.departmentCode);
        EditText snils = findViewById(R.id.snils);

        RelativeLayout issuedDate = findViewById(R.id.issuedDateLayout);

        // PrefStep2 keeps this step's input between visits; PrefApplication receives only the pass
        // or fail flag.
        sPref = getSharedPreferences("PrefStep2",MODE_PRIVATE);
        SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication",MODE_PRIVATE);
        // Filled during restore only with paths whose files still open; see GetFileImage.
        imagePathArray = new ArrayList<>();

        documentPhotos = findViewById(R.id.document_photos);
        addPhotoLayout = findViewById(R.id.addPhotoLayout);

        loadCL = findViewById(R.id.load_layout);
        // The overlay stays up until both lists have arrived; see offLoadScreen.
        loadCL.setVisibility(View.VISIBLE);

        haveInternet(activity);

        // The two requests are enqueued, so OkHttp runs them on its own threads and they may
        // finish in either order; each response posts back to the UI thread before touching a
        // spinner.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                OkHttpClient client = new OkHttpClient();
                // Both requests send only the lang form field, taken from the application_language
                // string resource.
                FormBody formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                Request request = new Request.Builder()
                        .url("https://ecampus.ncfu.ru/Admission/GetCitizenships")
                        .post(formBody)
                        .tag("getCitizenshipList")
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
                            // The body is read here on the callback thread, and only the parsing
                            // and view work is posted, because views may be touched only on the UI
                            // thread.
                            final String myResponse = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray citizenshipJson = new JSONArray(myResponse);
                                        citizenshipList = new ArrayList<>();
                                        // Index 0 is a placeholder with Id -1, so the spinner
                                        // opens on a prompt and the selection listener treats
                                        // position 0 as no choice.
                                        citizenshipList.add(new StandartObject(-1, getString(R.string.select_citizenship)));

                                        StandartObjectArrayAdapter citizenshipAdapter;
                                        for (int i = 0; i < citizenshipJson.length(); i++) {
                                            StandartObject obj = new StandartObject();
                                            obj.Id = citizenshipJson.getJSONObject(i).getInt("Id");
                                            obj.Name = citizenshipJson.getJSONObject(i).getString("Name");
                                            citizenshipList.add(obj);
                                        }
                                        citizenshipAdapter = new StandartObjectArrayAdapter(activity,
                                                R.layout.application_list_item,
                                                citizenshipList);
                                        citizenship.setAdapter(citizenshipAdapter);
                                        // The saved position is already loaded by now: this
                                        // runnable is posted from a network thread and runs after
                                        // onCreate, which reads citizenshipPosition from
                                        // preferences.
                                        if (citizenshipPosition != 0)
                                            citizenship.setSelection(citizenshipPosition, false);
                                        citizenshipLoad = true;
                                        // The loading screen hides only after both the citizenship
                                        // and document type lists have arrived. A failed request
                                        // hides it through loadFailed; bad JSON leaves it shown.
                                        offLoadScreen();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // A non-successful reply is closed unread and the load ends through
                            // loadFailed.
                            response.close();
                            loadFailed(activity, loadCL);
                        }
                    }
                });

                OkHttpClient client1 = new OkHttpClient();
                // A separate client and request; the two loads do not depend on each other.
                FormBody formBody1 = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                Request request1 = new Request.Builder()
                        .url("https://ecampus.ncfu.ru/Admission/GetAbitIdenticationDocumentTypes")
                        .post(formBody1)
                        .tag("getDocumentTypeList")
                        .build();
                client1.newCall(request1).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String myResponse1 = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray documentTypeJson = new JSONArray(myResponse1);
                                        StandartObjectArrayAdapter documentTypeAdapter;
                                        documentTypeList = new ArrayList<>();
                                        // Same placeholder scheme as the citizenship list, so
                                        // position 0 again means no choice.
                                        documentTypeList.add(new StandartObject(-1, getString(R.string.select_document_type)));
                                        for (int i = 0; i < documentTypeJson.length(); i++) {
                                            StandartObject object = new StandartObject();
                                            object.Id = documentTypeJson.getJSONObject(i).getInt("Id");
                                            object.Name = documentTypeJson.getJSONObject(i).getString("Name");
                                            documentTypeList.add(object);
                                        }
                                        documentTypeAdapter = new StandartObjectArrayAdapter(activity,
                                                R.layout.application_list_item,
                                                documentTypeList);
                                        documentType.setAdapter(documentTypeAdapter);
                                        if (docTypePosition != 0)
                                            documentType.setSelection(docTypePosition, true);
                                        docTypeLoad = true;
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


        // run() is called directly, not start(), so this block runs on the UI thread inside
        // onCreate; the listeners and restored values are in place before onCreate returns and
        // before any list response is handled.
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    Calendar calendarFrom = Calendar.getInstance();
                    // The issue date may lie anywhere from 100 years ago up to the moment the
                    // activity was created.
                    calendarFrom.set(Calendar.YEAR, calendarFrom.get(Calendar.YEAR) - 100);

                    Calendar calendarTo = Calendar.getInstance();

                    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            Calendar calendar = Calendar.getInstance();
                            // DatePicker months are zero-based like Calendar's, so they pass
                            // straight through; the format then prints them one-based, e.g. day 7
                            // with month index 0 becomes 07.01 followed by the four-digit year.
                            calendar.set(year,month,day);
                            String myFormat = "dd.MM.yyyy";
                            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                            String dateString = sdf.format(calendar.getTime());
                            issuedDateEdit.setText(dateString);
                        }
                    };

                    issuedDateEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The keyboard is hidden first because this field opens a dialog
                            // instead of taking typed text.
                            hideKeyboardFrom(context, view);
                            DatePickerDialog dDialog;
                            dDialog = new DatePickerDialog(Step2_ApplicationActivity.this,
                                    dateSetListener,
                                    calendarTo.get(Calendar.YEAR),
                                    calendarTo.get(Calendar.MONTH),
                                    calendarTo.get(Calendar.DAY_OF_MONTH));
                            // The limits are set on the picker after construction, and the dialog
                            // opens on the date captured at creation.
                            dDialog.getDatePicker().setMaxDate(calendarTo.getTimeInMillis());
                            dDialog.getDatePicker().setMinDate(calendarFrom.getTimeInMillis());
                            dDialog.show();
                        }
                    });

                    // The validators are kept in locals so the spinner listeners can change their
                    // lengths and required flags and the submit button can query them.
                    ValidateListenerOnTextChange validatePasportSeries  = new ValidateListenerOnTextChange(context,pasportSeries, 1,100, false);
                    pasportSeries.addTextChangedListener(validatePasportSeries);
                    ValidateListenerOnTextChange validatePasportNumber  = new ValidateListenerOnTextChange(context,pasportNumber, 1,100,true);
                    pasportNumber.addTextChangedListener(validatePasportNumber);
                    ValidateListenerOnTextChange validatePasportWhoIssued = new ValidateListenerOnTextChange(context,pasportWhoIssued,1, 300, true);
                    pasportWhoIssued.addTextChangedListener(validatePasportWhoIssued);
                    ValidateListenerOnTextChange validateIssuedDate = new ValidateListenerOnTextChange(context,issuedDateEdit, issuedDate);
                    issuedDateEdit.addTextChangedListener(validateIssuedDate);
                    ValidateListenerOnTextChange validateDepartmentCode = new ValidateListenerOnTextChange(context,departmentCode,1, 100, false);
                    departmentCode.addTextChangedListener(validateDepartmentCode);
                    ValidateListenerOnTextChange validateSnils = new ValidateListenerOnTextChange(context,snils,11, 11, false);
                    snils.addTextChangedListener(validateSnils);

                    citizenship.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Any position but the placeholder clears the error and records the
                            // choice; the placeholder clears the choice and shows an error only
                            // after a submit attempt.
                            if (position != 0) {
                                if (citizenshipError != null) {
                                    removeError(citizenshipError);
                                    citizenshipError = null;
                                }
                                abitRequest.Citizenship = (StandartObject) parent.getItemAtPosition(position);
                                citizenshipPosition = position;
                                // Only one citizenship Id makes the snils field required; every
                                // other choice makes it optional.
                                if (abitRequest.Citizenship.Id == 947557)
                                    validateSnils.SetRequired(true);
                                else
                                    validateSnils.SetRequired(false);
                            } else {
                                if (citizenshipError == null && errorVisibility) {
                                    citizenshipError = setSpinnerError(context, citizenship);
                                }
                                abitRequest.Citizenship = null;
                            }
                            // A restored spinner may report its choice before it has laid out a view.
                            if (view != null) ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    documentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position != 0) {
                                if (documentTypeError != null) {
                                    removeError(documentTypeError);
                                    documentTypeError = null;
                                }
                                abitRequest.DocType = (StandartObject) parent.getItemAtPosition(position);
                                docTypePosition = position;

                                // Type Id 11 switches series, number and department code to digits
                                // with fixed lengths 4, 6 and 6 and makes series and department
                                // code required; every other type returns them to text with
                                // lengths 1 to 100 and makes those two optional. The number's
                                // required flag stays as set at construction.
                                if (abitRequest.DocType.Id == 11) {

                                    pasportSeries.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    validatePasportSeries.SetLength(4,4);
                                    validatePasportSeries.SetRequired(true);
                                    pasportNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    validatePasportNumber.SetLength(6,6);
                                    departmentCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    validateDepartmentCode.SetLength(6,6);
                                    validateDepartmentCode.SetRequired(true);

                                } else {
                                    validatePasportSeries.SetLength(1,100);
                                    pasportSeries.setInputType(InputType.TYPE_CLASS_TEXT);
                                    validatePasportSeries.SetRequired(false);
                                    validatePasportNumber.SetLength(1,100);
                                    pasportNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                                    validateDepartmentCode.SetLength(1,100);
                                    validateDepartmentCode.SetRequired(false);
                                }
                                // A restored spinner may report its choice before it has laid out a view.
                                if (view != null) ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                            } else {
                                if (documentTypeError == null && errorVisibility) {
                                    documentTypeError = setSpinnerError(context, documentType);
                                }
                                abitRequest.DocType = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Assigned before the saved photos are restored below, because
                    // createPhotoImageView reads this field when it builds each thumbnail's delete
                    // button.
                    imageDelete = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                            RelativeLayout parent = (RelativeLayout) v.getParent();
                            LinearLayout layoutParent = (LinearLayout) parent.getParent();
                            // The container holds one view ahead of the first thumbnail, so a view
                            // index is one more than its path index: the thumbnail at view index 1
                            // owns imagePathArray entry 0.
                            int i  = layoutParent.indexOfChild(parent)-1;
                            File file = new File(imagePathArray.get(i));
                            // The file is deleted and its path dropped before the list is
                            // re-saved, so preferences and disk stay in step.
                            file.delete();
                            imagePathArray.remove(i);
                            parent.startAnimation(animation);
                            layoutParent.removeView(parent);
                            SharedPreferences.Editor ed = sPref.edit();
                            imageCount--;
                            allImagePath = "";
                            // Rebuilds the comma-joined list; with no photos left it saves an
                            // empty string, which the restore code reads as no photos.
                            for (int j = 0; j < imagePathArray.size(); j++)
                                allImagePath =
                                        allImagePath + ((j == 0)?imagePathArray.get(j):("," + imagePathArray.get(j)));
                            ed.putString("imagePathArray", allImagePath);
                            ed.putInt("imageCounter",imageCounter);
                            ed.commit();
                            if (imageCount == 0 && photosError == null && errorVisibility) {
                                photosError = setPhotoError(context, documentPhotos);
                            }
                            // Falling below ten re-shows the add-photo control that
                            // createPhotoImageView hid at ten.
                            if (imageCount < 10 && addPhotoLayout.getVisibility() == View.GONE) {
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                                addPhotoLayout.startAnimation(animation1);
                                addPhotoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    };

                    // A stored Id of 0 means no choice was saved, so no object is put into the
                    // request for that spinner.
                    citizenshipPosition = sPref.getInt("citizenshipPosition", 0);
                    int citizenshipId = sPref.getInt("citizenshipId", 0);
                    if (citizenshipId != 0) {
                        String citizenshipName = sPref.getString("citizenshipName", "");
                        abitRequest.Citizenship = new StandartObject(citizenshipId, citizenshipName);
                    }

                    docTypePosition = sPref.getInt("docTypePosition", 0);
                    int docTypeId = sPref.getInt("docTypeId", 0);
                    String docTypeName;
                    if (docTypeId != 0) {
                        docTypeName = sPref.getString("docTypeName", "");
                        abitRequest.DocType = new StandartObject(docTypeId, docTypeName);
                    }

                    pasportSeries.setText(sPref.getString("serial", ""));
                    pasportNumber.setText(sPref.getString("number", ""));
                    pasportWhoIssued.setText(sPref.getString("whoIssued",""));
                    departmentCode.setText(sPref.getString("departmentCode", ""));
                    snils.setText(sPref.getString("snils", ""));

                    try {
                        // With nothing stored the field gets null text and the parse of its empty
                        // text throws; the exception is caught and DocDateIssued keeps the current
                        // time set just before.
                        String date = sPref.getString("issuedDate", null);
                        issuedDateEdit.setText(date);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        abitRequest.DocDateIssued = Calendar.getInstance();
                        abitRequest.DocDateIssued.setTime(sdf.parse(issuedDateEdit.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Restored before any new photo is saved, so new file names continue past the
                    // stored ones.
                    imageCounter = sPref.getInt("imageCounter",0);

                    allImagePath = sPref.getString("imagePathArray","");
                    // An empty stored string splits into one empty element, which the check below
                    // treats as no photos.
                    String[] array = allImagePath.split(",");
                    if (!array[0].isEmpty()) {
                        for (int i = 0; i < array.length; i++) {
                            // Paths whose file can no longer be opened are dropped; each readable
                            // one gets a thumbnail, which also raises imageCount.
                            if(GetFileImage(array[i]))
                                imagePathArray.add(array[i]);
                        }
                    }

                    buttonToStep3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every check is read before error display is switched on, so the
                            // result reflects the current input; photos count through
                            // imagePathArray.
                            validation =
                                    validatePasportSeries.GetValidate() &&
                                    validatePasportNumber.GetValidate() &&
                                    validatePasportWhoIssued.GetValidate() &&
                                    validateIssuedDate.GetValidate() &&
                                    validateDepartmentCode.GetValidate() &&
                                    validateSnils.GetValidate() &&
                                    abitRequest.Citizenship != null &&
                                    abitRequest.DocType != null &&
                                    imagePathArray.size() != 0;

                            // From here on, emptied spinners and an empty photo list show their
                            // errors right away, not only on submit.
                            errorVisibility = true;
                            validatePasportSeries.SetErrorVisibility(true);
                            validatePasportNumber.SetErrorVisibility(true);
                            validatePasportWhoIssued.SetErrorVisibility(true);
                            validateIssuedDate.SetErrorVisibility(true);
                            validateDepartmentCode.SetErrorVisibility(true);
                            validateSnils.SetErrorVisibility(true);
                            if (abitRequest.Citizenship == null && citizenshipError == null) {
                                citizenshipError = setSpinnerError(context, citizenship);
                            }
                            if (abitRequest.DocType == null && documentTypeError == null) {
                                documentTypeError = setSpinnerError(context, documentType);
                            }
                            if (imageCount == 0 && photosError == null) {
                                photosError = setPhotoError(context, documentPhotos);
                            }

                            // Input is saved whether or not it is valid, so a return visit
                            // restores it.
                            SharedPreferences.Editor ed  = sPref.edit();

                            // Text fields are trimmed before saving, except the issue date and
                            // department code.
                            ed.putString("serial",pasportSeries.getText().toString().trim());
                            ed.putString("number",pasportNumber.getText().toString().trim());
                            ed.putString("whoIssued",pasportWhoIssued.getText().toString().trim());
                            ed.putString("issuedDate",issuedDateEdit.getText().toString());
                            ed.putString("departmentCode",departmentCode.getText().toString() );

                            ed.putInt("citizenshipPosition", citizenshipPosition);
                            ed.putInt("docTypePosition", docTypePosition);
                            // Ids and names are written only while a choice is set.
                            if (abitRequest.Citizenship != null) {
                                ed.putInt("citizenshipId", abitRequest.Citizenship.Id);
                                ed.putString("citizenshipName", (abitRequest.Citizenship == null) ? "" : abitRequest.Citizenship.Name);
                                ed.putInt("citizenshipNameId", (abitRequest.Citizenship == null) ? 0 : abitRequest.Citizenship.Id);
                            }
                            if (abitRequest.DocType != null) {
                                ed.putInt("docTypeId", abitRequest.DocType.Id);
                                ed.putString("docTypeName", (abitRequest.DocType != null) ? abitRequest.DocType.Name : "");
                                ed.putInt("docTypeId", (abitRequest.DocType == null) ? 0 : abitRequest.DocType.Id);
                            }
                            ed.putString("snils", snils.getText().toString().trim());

                            ed.commit();

                            SharedPreferences.Editor edApplication = sPrefApplication.edit();
                            // The caller learns validity through this flag; RESULT_OK is sent only
                            // when it is true.
                            edApplication.putBoolean("step2_validation",validation);
                            edApplication.commit();

                            if (validation) {

                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK,returnIntent);
                                finish();

                            } else {
                                // On failure the activity stays open and shows the
                                // correct-mistakes notice.
                                findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
        }).run();
    }

    /**
     * Called by each list response; hides the overlay only once both spinners are filled,
     * whichever response arrives last.
     */
    private void offLoadScreen() {
        if (citizenshipLoad && docTypeLoad) {
            loadCL.setVisibility(View.INVISIBLE);
        }
    }

    public void openCamera(View view) {

        // Needs both camera and storage permission; without them this method only asks for them
        // and does not launch the camera.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // An empty image entry is created in MediaStore first, and the camera is told through
            // EXTRA_OUTPUT to write into it, with read and write grants on that Uri.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(captureIntent, REQUEST_PICK_PHOTO);
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void openPhoneStorage(View view) {

        // The picker uses a wildcard type narrowed to PNG and JPEG through EXTRA_MIME_TYPES, and
        // several files may be chosen at once.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            /* Open a local file */
            startActivityForResult(intent, REQUEST_PICK_DOCK);
        } else {
            int REQUEST_CODE_PERMISSION = 1;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                /* Open a local file */
                startActivityForResult(intent, REQUEST_PICK_DOCK);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                /* Create file */
                final Uri selectedUri = outputFileUri;
                // Notifies observers of the MediaStore entry the camera just filled before it is
                // copied into a private file.
                getContentResolver().notifyChange(selectedUri, null);

                // Re-armed for each result so the photo-limit dialog can appear once for this
                // batch.
                showAlert = true;
                try {
                    createFileImage(selectedUri);
                    // The photo now lives in the private file only, so the camera's gallery entry
                    // goes.
                    getContentResolver().delete(selectedUri, null, null);
                } catch (Exception e) {
                    // createFileImage logs its own I/O errors, so only other exceptions land here,
                    // and they skip the delete above, leaving the camera entry in place.
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PICK_DOCK:
                // A multiple selection comes back as ClipData; a single pick may come only through
                // getData.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    showAlert = true;
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        createFileImage(uri);
                    }
                } else {
                    Uri returnUri = data.getData();
                    createFileImage(returnUri);
                }
                break;
        }
    }

    /**
     * Copies one image into app storage as a JPEG of quality 80, at most 1920 px on its longer
     * side and turned by its EXIF rotation, then adds its thumbnail and re-saves the path list.
     * With ten photos shown it saves nothing; I/O errors are logged and the image is skipped.
     */
    private void createFileImage(Uri uri) {
        int rotate = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // imageCount counts thumbnails already shown, so the eleventh image and later are
            // refused; the dialog appears only while showAlert is set.
            if (imageCount > 9) {
                if (showAlert) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.limit_max_photo_10))
                            .setNeutralButton(getString(R.string.ok), null).show();
                    showAlert = false;
                }
            } else {
                // EXIF is read from the opened stream, while the bitmap itself is decoded
                // separately from the Uri below.
                ExifInterface exif = new ExifInterface(in);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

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
                    // Mirrored and undefined orientations get no rotation.
                    default:
                        rotate = 0;
                }
                Bitmap bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                int h = bitmapPhoto.getHeight();
                double w = bitmapPhoto.getWidth();
                // Limit the longer side to 1920 px, keeping the aspect ratio
                if (w > 1920 || h > 1920) {
                    if (w < h) {
                        double newH = 1920;
                        // Example: 3000 wide by 4000 high gives newW = 1920 * 0.75 = 1440, a
                        // 1920-high by 1440-wide target; w is a double, so w / h is not integer
                        // division.
                        double newW = newH * (w / h);
                        bitmapPhoto = scaleCenterCrop(bitmapPhoto, (int) newH, (int) newW);
                    } else if (w > h) {
                        double newW = 1920;
                        double newH = newW * (h / w);
                        // Example: 4000 wide by 3000 high gives newH = 1920 * 0.75 = 1440;
                        // scaleCenterCrop gets height before width here, as in
                        // createPhotoImageView.
                        bitmapPhoto = scaleCenterCrop(bitmapPhoto, (int) newH, (int) newW);
                    } else
                        bitmapPhoto = scaleCenterCrop(bitmapPhoto, 1920, 1920);
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // Rotation comes after scaling, so the 1920 cap holds for the stored image in
                // either orientation.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapPhoto, 0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);

                File file;
                File storageDir = getAppExternalFilesDir();
                // Raised before naming, so no new file reuses a number, even after deletions.
                imageCounter++;
                // Below API 29 files go into a subfolder created on demand; from 29 on they sit
                // directly in the storage directory under a dot-prefixed name.
                if(Build.VERSION.SDK_INT < 29)
                {
                    File dir = new File(storageDir, "/NCFU");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file = new File(dir, "step2_" + imageCounter + ".dv");
                }
                else
                file = new File(storageDir, ".step2_" + imageCounter + ".jpg");

                OutputStream out = new FileOutputStream(file);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();

                // The path is added before the thumbnail so list order matches view order, which
                // the delete listener relies on.
                imagePathArray.add(file.getPath());

                createPhotoImageView(rotatedBitmap);
                SharedPreferences.Editor ed = sPref.edit();

                allImagePath = "";
                for (int k = 0; k < imagePathArray.size(); k++)
                    allImagePath =
                            allImagePath + ((k == 0)?imagePathArray.get(k):("," + imagePathArray.get(k)));
                ed.putString("imagePathArray", allImagePath);
                ed.putInt("imageCounter",imageCounter);
                ed.commit();
                // A successful save clears the missing-photos error.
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
     * Returns whether the stored file could be opened and decoded; on success it also shows the
     * image as a thumbnail.
     */
    private boolean GetFileImage(String path) {

        Uri uri = Uri.fromFile(new File(path));

        // The stream is opened only as a check; a missing file throws here and the caller drops
        // the path.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmapPhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            createPhotoImageView(bitmapPhoto);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one thumbnail: the bitmap is center-cropped to 105 by 140 dp with 10 dp rounded
     * corners and padded 5 dp on each side, then placed with a delete button in a RelativeLayout
     * appended to the photo container. The delete listener depends on this nesting of button,
     * RelativeLayout and container.
     */
    private void createPhotoImageView(Bitmap bitmap) {
        LinearLayout container = findViewById(R.id.image_constraint_layout);

        int imageHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        int imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        int photoIndent = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int cornerRadius = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        bitmap = getRoundedCornerBitmap(
                scaleCenterCrop(bitmap, imageHeight, imageWidth), cornerRadius);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(photoIndent,0,photoIndent,0);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        container.addView(relativeLayout);

        relativeLayout.setLayoutParams(
                new LinearLayout.LayoutParams(imageWidth + photoIndent * 2, imageHeight));

        relativeLayout.addView(imageView);

        ImageView deleteImage = new ImageView(context);
        deleteImage.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams  rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_END);
        rp.topMargin = photoIndent;
        rp.rightMargin = cornerRadius;
        deleteImage.setLayoutParams(rp);
        deleteImage.setOnClickListener(imageDelete);

        relativeLayout.addView(deleteImage);

        // imageCount rises for restored and new photos alike; at ten the add control is hidden.
        imageCount++;
        if (imageCount >= 10) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by every thumbnail's delete button; set in onCreate and read each time a thumbnail is
     * built.
     */
    private View.OnClickListener imageDelete;
}
