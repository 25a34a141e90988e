/*
 * Collects the education document for one step of an admission form: a type chosen from a spinner
 * that a server request fills, a series, number, issuer, issue date and graduation year, plus up
 * to ten photos taken with the camera or picked from storage. Field values and photo file paths
 * are kept in the "PrefStep3" preferences, so the screen restores them on return. Each photo goes
 * from onActivityResult through createFileImage, which rotates, downscales and writes a JPEG, to
 * createPhotoImageView, which adds a thumbnail whose delete icon shares one listener. The continue
 * button validates everything, saves the fields and the step3_validation flag, and finishes with
 * RESULT_OK only when every check passes.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.util.TypedValue;
import android.view.View;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class Step3_ApplicationActivity extends Step {

    /**
     * eduDocTypePosition is the spinner index to reselect once the list arrives. imageCount counts
     * the thumbnails on screen and is capped at 10. imageCounter is the file-name suffix; it is
     * persisted and never decremented, so deleting a photo never lets a later file reuse a name.
     */
    private int eduDocTypePosition, imageCount, imageCounter;

    /**
     * Index 0 holds a placeholder with Id -1, so a spinner position equals a list index and
     * position 0 means that no type is chosen.
     */
    private ArrayList<StandartObject> documentTypeList;

    /**
     * One listener shared by every thumbnail's delete icon; it is assigned in onCreate before
     * saved photos are restored, because restoring attaches it to each thumbnail.
     */
    private View.OnClickListener imageDelete;
    private EditText issuedDateEdit;
    /**
     * validation holds the result of the last continue press. showAlert lets the ten-photo limit
     * dialog appear at most once per camera or picker result.
     */
    private boolean validation, showAlert;
    private Activity activity;

    private Context context;
    private HorizontalScrollView documentPhotos;
    private LinearLayout addPhotoLayout;
    private ConstraintLayout loadCL;
    private SharedPreferences sPref;
    /**
     * Paths are kept in the same order as the thumbnails in the image layout, which the delete
     * listener relies on to map a view to its file.
     */
    private ArrayList<String> imagePathArray;
    /**
     * Comma-joined form of imagePathArray, stored under the "imagePathArray" key and split again
     * on restore.
     */
    private String allImagePath;
    /**
     * MediaStore entry the camera writes the full-size photo into; it is read and then deleted in
     * onActivityResult.
     */
    private Uri outputFileUri;
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_DOCK = 2;
    /**
     * Stays false until the first continue press, so empty fields are not flagged before the user
     * has tried to continue.
     */
    private boolean errorVisibility = false;
    /**
     * Each field holds the error view currently shown, or null when none is shown, so an error is
     * added once and removed once.
     */
    private TextView documentTypeError = null, photosError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step3_application);
        // The entry the camera writes into outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }
        this.activity = this;
        context = getApplicationContext();
        // ar tracks the chosen type and the issue date; the continue check reads EduDocType from
        // it.
        AbitRequest ar = new AbitRequest();
        Spinner documentTypeComboBoxEdit = findViewById(R.id.educationDocumentType);
        issuedDateEdit = findViewById(R.id.edIssuedDateEdit);
        RelativeLayout issuedDateLayout = findViewById(R.id.edIssuedDateLayout);
        Button buttonToStep4 = findViewById(R.id.buttonToStep4);
        EditText serial = findViewById(R.id.edSeries);
        EditText number = findViewById(R.id.edNumber);
        EditText whoIssued = findViewById(R.id.edWhoIssued);
        EditText edDateEnd = findViewById(R.id.edDateEnd);
        // "PrefStep3" holds this step's fields and photo paths, while "PrefApplication" receives
        // only the step's overall validation flag.
        sPref = getSharedPreferences("PrefStep3", MODE_PRIVATE);
        SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", MODE_PRIVATE);

        imagePathArray = new ArrayList<>();
        documentPhotos = findViewById(R.id.document_photos);
        addPhotoLayout = findViewById(R.id.addPhotoLayout);

        //Прогресс бар
        loadCL = findViewById(R.id.load_layout);
        // The overlay is hidden only after the document types are parsed; on a network failure
        // loadFailed gets it instead.
        loadCL.setVisibility(View.VISIBLE);

        //Отправка на сервер и установка листа типов документов
        haveInternet(activity);
        // onCreate already runs on the UI thread, so this Runnable runs at once; enqueue then
        // moves the HTTP call onto OkHttp's own thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                RequestBody postBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();
                Request documentTypeListRequest = new Request.Builder()
                        .url("https://ecampus.ncfu.ru/Admission/GetAbitEduDocumentTypes")
                        .post(postBody)
                        .tag("getDocumentTypeList")
                        .build();
                // These callbacks run on an OkHttp background thread, which is why the spinner
                // update is posted back with runOnUiThread.
                client.newCall(documentTypeListRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read here on the background thread; only the resulting
                            // string is handed to the UI thread.
                            final String myResponse = response.body().string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray baseJsonResponse = new JSONArray(myResponse);
                                        documentTypeList = new ArrayList<>();
                                        // The placeholder goes first so that the server's types
                                        // start at position 1.
                                        documentTypeList.add(new StandartObject(-1, getString(R.string.select_document_type)));
                                        for (int i = 0; i < baseJsonResponse.length(); i++) {
                                            StandartObject dt = new StandartObject();
                                            dt.Id = baseJsonResponse.getJSONObject(i).getInt("Id");
                                            dt.Name = baseJsonResponse.getJSONObject(i).getString("Name");
                                            documentTypeList.add(dt);
                                        }
                                        // Создаем адаптер
                                        StandartObjectArrayAdapter adapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, documentTypeList);
                                        // Устанавливаем адаптер
                                        documentTypeComboBoxEdit.setAdapter(adapter);

                                        // eduDocTypePosition is read from sPref in the block
                                        // below, which finishes inside onCreate, while this
                                        // Runnable is posted to the main loop and runs later, so
                                        // the saved position is already known here.
                                        if (eduDocTypePosition != 0) {
                                            documentTypeComboBoxEdit.setSelection(eduDocTypePosition);
                                        }
                                        // If parsing throws, the stack trace is printed and the
                                        // overlay stays visible.
                                        loadCL.setVisibility(View.INVISIBLE);
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Closing the unsuccessful response releases its connection before the
                            // failure handler runs.
                            response.close();
                            loadFailed(activity, loadCL);
                        }
                    }
                });
            }
        });

        // Сохранение состояния
        new Thread(new Runnable() {
            // The body runs through Thread.run() called directly at the end, so it executes on the
            // UI thread before onCreate returns; that is what lets it touch views and install
            // listeners.
            @Override
            public void run() {
                //Расчет даты для минимальной и максимальной
                //Максимальная - текущая
                Calendar currentMaxCalendar = Calendar.getInstance();
                currentMaxCalendar.getTimeInMillis();
                currentMaxCalendar.set(Calendar.YEAR, currentMaxCalendar.get(Calendar.YEAR));

                //Минимальная - 100 лет
                Calendar currentMinCalendar = Calendar.getInstance();
                currentMinCalendar.getTimeInMillis();
                // The lower bound is the same day and month 100 years back, for example year Y
                // gives year Y-100.
                currentMinCalendar.set(Calendar.YEAR, currentMinCalendar.get(Calendar.YEAR) - 100);

                DatePickerDialog.OnDateSetListener dateSelectedListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // DatePicker passes a zero-based month, which matches what Calendar.set
                        // expects.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Пример - 18.12.2000
                        String dateIssued = new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
                        // Устанавливаем дату на поле
                        issuedDateEdit.setText(dateIssued);
                        // The graduation year is filled in from the issue year, giving a
                        // four-digit value that the 4-to-4 length validator on edDateEnd accepts.
                        edDateEnd.setText(Integer.toString(year));
                    }
                };

                // Кнопка даты
                issuedDateEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Событие на жест касания
                        hideKeyboardFrom(context, view);
                        // The dialog opens on today's date, which is also its maximum.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(Step3_ApplicationActivity.this, dateSelectedListener, currentMaxCalendar.get(Calendar.YEAR), currentMaxCalendar.get(Calendar.MONTH), currentMaxCalendar.get(Calendar.DATE));
                        // Задаем максимальную и минимальную даты - текущая и та же дата 100 лет назад
                        datePickerDialog.getDatePicker().setMaxDate(currentMaxCalendar.getTimeInMillis());
                        datePickerDialog.getDatePicker().setMinDate(currentMinCalendar.getTimeInMillis());
                        // Показываем
                        datePickerDialog.show();
                    }
                });

                // Тип документа об образовании
                documentTypeComboBoxEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder: it clears the chosen type and shows the
                        // spinner error only after the first continue press, and only once.
                        if (position == 0) {
                            if (documentTypeError == null && errorVisibility)
                                documentTypeError = setSpinnerError(context, documentTypeComboBoxEdit);
                            ar.EduDocType = null;
                        } else {
                            if (documentTypeError != null) {
                                removeError(documentTypeError);
                                documentTypeError = null;
                            }
                            // The adapter holds StandartObject items, so the selected item is the
                            // full type with its Id and Name.
                            ar.EduDocType = (StandartObject) parent.getItemAtPosition(position);
                            eduDocTypePosition = position;
                        }
                        // A restored spinner may report its choice before it has laid out a view.
                        if (view != null) ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                //Удаление фотографий
                imageDelete = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        LinearLayout mainLayout = (LinearLayout) layout.getParent();
                        // The -1 assumes one non-thumbnail child comes before the thumbnails in
                        // this layout, so child 1 maps to path 0, child 2 to path 1, and so on.
                        int index = mainLayout.indexOfChild(layout) - 1;
                        File file = new File(imagePathArray.get(index));
                        // The stored JPEG is removed from disk along with its path; the boolean
                        // result is not checked.
                        file.delete();
                        imagePathArray.remove(index);
                        layout.startAnimation(animation);
                        // The view is removed right after the fade starts, so the layout changes
                        // at once.
                        mainLayout.removeView(layout);
                        SharedPreferences.Editor ed = sPref.edit();
                        imageCount--;
                        // The stored list is rebuilt from the remaining paths, for example [a, b]
                        // becomes "a,b" and [a] becomes "a"; imageCounter is written unchanged.
                        allImagePath = "";
                        for (int i = 0; i < imagePathArray.size(); i++)
                            allImagePath += ((i == 0) ? imagePathArray.get(i) : "," + imagePathArray.get(i));
                        ed.putString("imagePathArray", allImagePath);
                        ed.putInt("imageCounter", imageCounter);
                        ed.commit();
                        // Removing the last photo brings the photo error back, but only after the
                        // first continue press.
                        if (imageCount == 0 && photosError == null && errorVisibility) {
                            photosError = setPhotoError(context, documentPhotos);
                        }
                        // Dropping below ten photos shows the add-photo control again if the tenth
                        // photo had hidden it.
                        if (imageCount < 10 && addPhotoLayout.getVisibility() == View.GONE) {
                            Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                            addPhotoLayout.startAnimation(animation2);
                            addPhotoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };

                //Установка полученых данных из sPref
                int docTypeId = sPref.getInt("docTypeId", 0);
                eduDocTypePosition = sPref.getInt("eduDocTypePosition", 0);
                if (docTypeId != 0) {
                    String docTypeName = sPref.getString("docTypeName", "");
                    ar.EduDocType = new StandartObject(docTypeId, docTypeName);
                }

                serial.setText(sPref.getString("serial", ""));
                number.setText(sPref.getString("number", ""));
                whoIssued.setText(sPref.getString("whoIssued", ""));
                try {
                    // On a first visit the stored date is null and the field stays empty; parsing
                    // the empty text then throws ParseException, which is caught and leaves
                    // EduDocDateIssued set to the current time.
                    issuedDateEdit.setText(sPref.getString("issuedDate", null));
                    ar.EduDocDateIssued = Calendar.getInstance();
                    ar.EduDocDateIssued.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(issuedDateEdit.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                edDateEnd.setText(sPref.getString("edDateEnd", ""));

                imageCounter = sPref.getInt("imageCounter", 0);
                allImagePath = sPref.getString("imagePathArray", "");
                // An empty stored string splits into a single empty element, and the guard is
                // meant to skip restoring in that case.
                String[] imagePath = allImagePath.split(",");
                if (imagePath[0] != "") {
                    for (int i = 0; i < imagePath.length; i++) {
                        // GetFileImage both shows the thumbnail and reports whether the file could
                        // be read; paths that fail are left out of imagePathArray, and the stored
                        // string is rewritten on the next add or delete.
                        if (GetFileImage(imagePath[i]))
                            imagePathArray.add(imagePath[i]);
                    }
                }

                //Валидация вводимых данных
                //Серия
                ValidateListenerOnTextChange serialValidateListener = new ValidateListenerOnTextChange(context, serial, 1, 100, false);
                serial.addTextChangedListener(serialValidateListener);
                //Номер
                ValidateListenerOnTextChange numberValidateListener = new ValidateListenerOnTextChange(context, number, 1, 100, true);
                number.addTextChangedListener(numberValidateListener);
                //Кем выдан
                ValidateListenerOnTextChange whoIssuedValidateListener = new ValidateListenerOnTextChange(context, whoIssued, 1, 300, true);
                whoIssued.addTextChangedListener(whoIssuedValidateListener);
                //Дата выдачи
                ValidateListenerOnTextChange issuedDateValidateListener = new ValidateListenerOnTextChange(context, issuedDateEdit, issuedDateLayout);
                issuedDateEdit.addTextChangedListener(issuedDateValidateListener);
                //Год окончания
                ValidateListenerOnTextChange edDateEndListener = new ValidateListenerOnTextChange(context, edDateEnd, 4, 4, true);
                edDateEnd.addTextChangedListener(edDateEndListener);

                // Клик на "Продолжить"
                buttonToStep4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The step is valid only when all five text validators pass, a real type
                        // is chosen and at least one photo path exists.
                        validation = serialValidateListener.GetValidate() && numberValidateListener.GetValidate() && whoIssuedValidateListener.GetValidate() && issuedDateValidateListener.GetValidate() && edDateEndListener.GetValidate() && ar.EduDocType != null && imagePathArray.size() != 0;
                        // From now on the spinner and photo errors appear as soon as their
                        // condition occurs, not only on the next press.
                        errorVisibility = true;
                        //Валидация отображения ошибок
                        serialValidateListener.SetErrorVisibility(true);
                        numberValidateListener.SetErrorVisibility(true);
                        whoIssuedValidateListener.SetErrorVisibility(true);
                        issuedDateValidateListener.SetErrorVisibility(true);
                        edDateEndListener.SetErrorVisibility(true);
                        if (ar.EduDocType == null && documentTypeError == null && errorVisibility) {
                            documentTypeError = setSpinnerError(context, documentTypeComboBoxEdit);
                        }
                        // Checked without errorVisibility because that flag was just set to true.
                        if (imageCount == 0 && photosError == null) {
                            photosError = setPhotoError(context, documentPhotos);
                        }
                        //Сохранение полученых данных для возврата
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("serial", serial.getText().toString().trim());
                        ed.putString("number", number.getText().toString().trim());
                        ed.putString("whoIssued", whoIssued.getText().toString().trim());
                        ed.putString("issuedDate", issuedDateEdit.getText().toString());
                        ed.putString("edDateEnd", edDateEnd.getText().toString());
                        ed.putString("docTypeName", (ar.EduDocType == null) ? "" : ar.EduDocType.Name);
                        ed.putInt("docTypeId", (ar.EduDocType == null) ? 0 : ar.EduDocType.Id);
                        ed.putInt("eduDocTypePosition", eduDocTypePosition);
                        ed.commit();
                        SharedPreferences.Editor sp = sPrefApplication.edit();
                        // The overall result is stored separately, in "PrefApplication".
                        sp.putBoolean("step3_validation",validation);
                        sp.commit();

                        if (validation) {
                            //Возвращаем результат
                            Intent intent = new Intent();
                            // The result carries no data; the caller learns only that the step
                            // completed.
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            // On failure the screen stays open and a correct-the-mistakes hint is
                            // shown.
                            View correct = findViewById(R.id.correct_mistakes);
                            correct.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).run();
    }

    //Открытие камеры для съёмки фотографии
    public void openCamera(View view) {
        // If either permission is missing, the method only requests both and returns; the camera
        // opens on a later tap once they are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            ContentValues v = new ContentValues(1);
            v.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // An empty JPEG entry is created in shared media storage for the camera to write the
            // full-size photo into.
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flags let the camera app write to and read from the MediaStore Uri it is
            // given.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(captureIntent, REQUEST_PICK_PHOTO);
        }
    }

    //Открытие хранилища телефона для выбора изображения
    public void openPhoneStorage(View view) {
        Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        documentIntent.setType("*/*");
        documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        documentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(documentIntent, REQUEST_PICK_DOCK);
        } else {
            // requestPermissions returns before the user answers, so the check just below sees the
            // permission state from before the dialog.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(documentIntent, REQUEST_PICK_DOCK);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target so that a recreated activity can still find the photo when the
        // result arrives.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    //Обработка результата взятого оригинального изображения
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                Uri resultUri = outputFileUri;
                // Tells observers of the MediaStore entry that the camera has written the photo.
                getContentResolver().notifyChange(resultUri, null);
                // Resetting showAlert lets this result show the ten-photo limit dialog once.
                showAlert = true;
                try {
                    createFileImage(resultUri);
                    // The photo now lives in the private file only, so the camera's gallery entry
                    // goes.
                    getContentResolver().delete(resultUri, null, null);
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case REQUEST_PICK_DOCK:
                // ClipData is set when several files were picked; a single pick arrives through
                // getData instead.
                if (data.getClipData() != null) {
                    showAlert = true;
                    // Each picked file is processed in turn, and createFileImage stops adding once
                    // ten photos are shown; for example, with 8 shown and 4 picked, two are added,
                    // the third shows the dialog and the fourth is skipped silently.
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        createFileImage(uri);
                    }
                } else
                    createFileImage(data.getData());
                break;
        }
    }

    //Создание уменьшенной версии изображения для сохранения в памяти
    private void createFileImage(Uri imageUri) {
        // The stream is used only to read the EXIF orientation; the bitmap itself is decoded
        // separately from the Uri.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            // imageCount above 9 means ten thumbnails are already shown, so the image is not
            // added.
            if (imageCount > 9) {
                if (showAlert) {
                    new AlertDialog.Builder(Step3_ApplicationActivity.this).setMessage(getString(R.string.limit_max_photo_10))
                            .setNeutralButton(getString(R.string.ok), null).show();
                    showAlert = false;
                }
            } else {
                // A missing orientation tag gives ORIENTATION_UNDEFINED, which leaves the rotation
                // angle at 0.
                int orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int rotationAngle = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                double width = bitmap.getWidth();
                double height = bitmap.getHeight();

                // Only images with a side over 1920 px are downscaled, keeping the aspect ratio: a
                // 3000x4000 image has ratio 0.75 and becomes 1440 wide by 1920 high, and a square
                // 4000x4000 becomes 1920x1920.
                if (width > 1920 || height > 1920) {
                    int newHeight, newWidth;
                    if (width < height) { //Если ширина меньше высоты
                        double resizelow = width / height;
                        newHeight = 1920;
                        //Выясняем коэффициент масштабирования
                        newWidth = (int) (1920 * resizelow);
                        // Height is passed before width, matching the thumbnail call in
                        // createPhotoImageView.
                        bitmap = scaleCenterCrop(bitmap, newHeight, newWidth);
                    } else if (width > height) { //Если высота меньше ширины
                        double resizelow = height / width;
                        newWidth = 1920;
                        newHeight = (int) (1920 * resizelow);
                        bitmap = scaleCenterCrop(bitmap, newHeight, newWidth);
                    } else {
                        bitmap = scaleCenterCrop(bitmap, 1920, 1920);
                    }
                }
                Matrix m = new Matrix();
                m.postRotate(rotationAngle);
                // The rotation is applied after scaling, so for 90 or 270 degrees a 1440x1920
                // bitmap becomes 1920x1440.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                File baseDir = getAppExternalFilesDir();
                // The counter is incremented before naming, so the first file gets suffix 1; it
                // goes up even if the write later fails.
                imageCounter++;
                File resizedImageCompressed;
                // Below Android Q, files go into an "NCFU" subfolder with a ".dv" extension; from
                // Q onwards they sit directly in the base directory under a dot-prefixed ".jpg"
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    baseDir = new File(baseDir, "/NCFU");
                    if (!baseDir.exists())
                        baseDir.mkdirs();
                    resizedImageCompressed = new File(baseDir, "step3_" + imageCounter + ".dv");
                } else {
                    resizedImageCompressed = new File(baseDir, ".step3_" + imageCounter + ".jpg");
                }
                OutputStream fOutput = new FileOutputStream(resizedImageCompressed);
                // The image is always JPEG at quality 80, whatever the file extension says.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOutput);

                fOutput.flush();
                fOutput.close();
                // The path is appended before its thumbnail is added, which keeps the paths in the
                // same order as the thumbnails.
                imagePathArray.add(resizedImageCompressed.getPath());

                createPhotoImageView(rotatedBitmap);
                SharedPreferences.Editor ed = sPref.edit();
                allImagePath="";
                for (int i = 0; i < imagePathArray.size(); i++)
                    allImagePath += ((i == 0) ? imagePathArray.get(i) : "," + imagePathArray.get(i));
                ed.putString("imagePathArray", allImagePath);
                ed.putInt("imageCounter", imageCounter);
                ed.commit();
                // A successful add removes a photo error that an earlier empty state had shown.
                if (photosError != null) {
                    removeError(photosError);
                    photosError = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Взятие по пути к изображению фотографии и отображение
    private boolean GetFileImage(String path) {
        // Saved paths are plain files, so a file Uri is built and read through the content
        // resolver.
        File file = new File(path);
        Uri imageUri = Uri.fromFile(file);
        // Opening the stream first makes a missing file fail with an IOException, so the method
        // returns false and the caller drops that path.
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            createPhotoImageView(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //Создание и добавление изображения в основной Layout фотографий
    private void createPhotoImageView(Bitmap bitmap) {
        // Thumbnails are 105x140 dp with 5 dp of padding on each side; at a density of 2.0 that
        // gives a 210x280 px image in a 230 px wide container.
        LinearLayout imageLayout = findViewById(R.id.image_constraint_layout);
        int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
                getResources().getDisplayMetrics());
        int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,
                getResources().getDisplayMetrics());
        int xyMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        // Every thumbnail is cropped to the fixed size and then given 10 dp rounded corners.
        bitmap = scaleCenterCrop(bitmap, imageHeight, imageWidth);
        bitmap = getRoundedCornerBitmap(bitmap, cornerRadius);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setPadding(xyMargin, 0, xyMargin, 0);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The container goes at the end of the layout, so its child index minus one matches its
        // position in imagePathArray.
        imageLayout.addView(relativeLayout);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams((xyMargin * 2) + imageWidth, imageHeight));
        relativeLayout.addView(imageView);

        ImageView imageDeleteView = new ImageView(context);
        imageDeleteView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_image_delete));

        RelativeLayout.LayoutParams imageDeleteViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageDeleteViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        imageDeleteViewParams.topMargin = xyMargin;
        imageDeleteViewParams.rightMargin = cornerRadius;
        imageDeleteView.setLayoutParams(imageDeleteViewParams);
        // The shared imageDelete listener finds which photo to delete from this icon's parent
        // container.
        imageDeleteView.setOnClickListener(imageDelete);

        relativeLayout.addView(imageDeleteView);

        // Reaching ten thumbnails hides the add-photo control, and the delete listener shows it
        // again.
        imageCount++;
        if (imageCount >= 10)
            addPhotoLayout.setVisibility(View.GONE);
    }
}
