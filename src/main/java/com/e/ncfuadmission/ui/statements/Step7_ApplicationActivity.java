/*
 * Runs the seventh step of an admission application, where the applicant lists achievements, each
 * a type picked from a server-supplied list plus one to ten photos, and saves them before
 * returning to the caller. onCreate loads the specialties saved by step four, restores earlier
 * achievements into the recycler view, wires the listeners, and then posts the specialty ids to
 * fetch the achievement types. Each tap on the add control opens a fresh dialog. Photos from the
 * camera or the document picker flow through onActivityResult into createFileImage, which writes a
 * JPEG file and hands the bitmap to createPhotoImageView for a thumbnail tile. These methods share
 * imageCount, imagePathArray, photosError and dialog with the open dialog, so a picture must
 * arrive after a dialog has been opened.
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
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipes on the achievement list reach onSwiped through the SwipeToAchievementCallback listener
 * this class implements, which setupSwipeToAchievementCallback attaches.
 */
public class Step7_ApplicationActivity extends Step implements SwipeToAchievementCallback.RecyclerItemTouchHelperListener {

    /**
     * Request codes for camera capture and document picking; REQUEST_PICK_PHOTO also serves as the
     * permission request code in both open methods.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_DOCK = 2;

    private Activity activity;

    private ConstraintLayout loadCL;
    private ImageView addAchievement;
    private TextView photosError;
    private boolean errorVisibility = false;
    private HorizontalScrollView documentPhotos;
    private Button buttonToStep8;
    private LinearLayout addPhotoLayout;

    /**
     * Becomes true on the first press of the dialog's add button, so the spinner error for the
     * placeholder item appears only after the user has tried to submit.
     */
    private boolean errorVisibilityDialog;
    private Dialog dialog;

    /**
     * Number of achievements confirmed so far; it keys the per-achievement image preferences and
     * file names, and is saved with the list so numbering continues after a restart.
     */
    private int achievementCount = 0;
    private int index = 0;

    private ArrayList<StandartObject> achievementList;
    private TextView achievementErrorDialog;
    private StandartObject selectedAchievement;

    /**
     * imageCount is the number of photo tiles in the open dialog, reset per dialog and capped at
     * ten; imageCounter only grows within this activity instance and numbers the photo files, so
     * names differ across dialogs and deletions.
     */
    private int imageCount;
    /**
     * Comma-joined copy of imagePathArray, rebuilt after each add or delete and saved under
     * imagePathArray_ plus achievementCount.
     */
    private String allImagePath;
    private ArrayList<ArrayList<String>> allImagePathArray;
    private ArrayList<String> imagePathArray;
    private ArrayList<StandartObject> selectedAchievementList;
    /**
     * Set before a batch of picks so the ten-photo alert is shown at most once per batch.
     */
    private boolean showAlert;
    private int imageCounter;
    private SharedPreferences sPref;
    private View.OnClickListener imageDelete;
    private ArrayList<SelectedSpecialty> selectedSpecialties;
    private ArrayList<AchievementResult> achievementResultArrayList;

    /**
     * Content URI the camera writes its picture to; created in openCamera and read back in
     * onActivityResult.
     */
    private Uri outputFileUri;

    private RecyclerView achievementRecyclerView;
    private AchievementRecyclerViewAdapter achievementRecyclerViewAdapter;


    /**
     * Builds the screen with the loading overlay shown; the overlay is hidden only after the
     * achievement types have been parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step7_application);

        activity = this;
        // The camera app may outlive this activity: its output entry comes back with the state.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        loadCL = findViewById(R.id.load_layout);
        loadCL.setVisibility(View.VISIBLE);
        addAchievement = findViewById(R.id.add_achievement);
        allImagePathArray = new ArrayList<>();
        documentPhotos = findViewById(R.id.document_photos);
        selectedAchievementList = new ArrayList<>();
        buttonToStep8 = findViewById(R.id.buttonToStep8);
        sPref = getSharedPreferences("PrefStep7", Context.MODE_PRIVATE);
        final SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", Context.MODE_PRIVATE);

        achievementRecyclerView = findViewById(R.id.achievement_recycler_view);
        setupSwipeToAchievementCallback();

        haveInternet(activity);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Step four saves the chosen specialties as a JSON list; without that list this
                // step cannot ask for achievement types, so the activity closes.
                String JsonObjects = getSharedPreferences("PrefStep4", MODE_PRIVATE).getString("objects", null);
                if (JsonObjects != null) {
                    new JsonArray().add(JsonObjects);
                    Gson gson  = new Gson();
                    Type type = new TypeToken<List<SelectedSpecialty>>(){}.getType();
                    selectedSpecialties = gson.fromJson(JsonObjects, type);
                }
                else {
                    Toast.makeText(activity, R.string.fill_step4, Toast.LENGTH_SHORT).show();
                    finish();
                }

                // Инициализация recyclerView
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                achievementRecyclerView.setLayoutManager(layoutManager);

                achievementResultArrayList = new ArrayList<>();
                achievementRecyclerViewAdapter = new AchievementRecyclerViewAdapter(activity, achievementResultArrayList);
                achievementRecyclerView.setAdapter(achievementRecyclerViewAdapter);

                // Saved achievements come back as AchievementResult objects and are re-added to
                // the adapter one by one, so the screen reopens with what the user confirmed last
                // time.
                achievementCount = sPref.getInt("achievementCount", 0);
                String JsonAchievements = sPref.getString("achievements", null);
                if (JsonAchievements != null) {
                    new JsonArray().add(JsonAchievements);
                    Gson gson  = new Gson();
                    Type type = new TypeToken<List<AchievementResult>>(){}.getType();
                    achievementResultArrayList = gson.fromJson(JsonAchievements, type);

                    for (AchievementResult achievementResult: achievementResultArrayList) {

                        achievementRecyclerViewAdapter.addAchievement(achievementResult);
                    }
                }

                // Deletes one photo tile: the tile's RelativeLayout is the parent of the tapped
                // delete icon, and its position in the row picks the path to drop.
                imageDelete = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation disappearance = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout parentView = (RelativeLayout) view.getParent();
                        LinearLayout linearLayout = (LinearLayout) parentView.getParent();
                        // Child n of the row maps to path n-1, so the row holds one view ahead of
                        // the photo tiles; for example the first tile is child 1 and removes
                        // imagePathArray[0].
                        int viewIndex = linearLayout.indexOfChild(parentView);
                        File file = new File(imagePathArray.get(viewIndex - 1));
                        // The file is removed from storage as well as from the list.
                        file.delete();
                        imagePathArray.remove(viewIndex - 1);
                        parentView.startAnimation(disappearance);
                        linearLayout.removeView(parentView);
                        imageCount--;
                        // Rebuilding the joined string keeps the stored paths in step with the
                        // tiles: with paths a, b, c and b deleted it becomes a,c.
                        allImagePath = "";

                        for (int i = 0; i < imagePathArray.size(); i++) {
                            allImagePath += i == 0 ? imagePathArray.get(i) : "," + imagePathArray.get(i);
                        }

                        SharedPreferences.Editor e = sPref.edit();

                        e.putString("imagePathArray_" + achievementCount, allImagePath);
                        e.putInt("imageCounter_" + achievementCount, imageCounter);
                        e.commit();

                        if (imageCount == 0 && photosError == null && errorVisibility) {
                            photosError = setPhotoError(activity, documentPhotos);
                        }
                        // Dropping below ten tiles brings back the add-photo controls that
                        // createPhotoImageView hides.
                        if (imageCount < 10 && addPhotoLayout.getVisibility() == View.GONE) {
                            Animation visibility = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                            addPhotoLayout.startAnimation(visibility);
                            addPhotoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };

                addAchievement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the achievement list (its load failed) there is nothing to choose.
                        if (achievementList == null) return;

                        // Each dialog starts a clean session: counters, error views, paths and the
                        // chosen type are reset so nothing carries over from a dismissed dialog.
                        errorVisibilityDialog = false;
                        dialog = new Dialog(activity, R.style.AppTheme_FullScreenDialog);
                        dialog.setContentView(R.layout.step7_dialog);

                        addPhotoLayout = dialog.findViewById(R.id.addPhotoLayout);
                        HorizontalScrollView photoHorizontalView = dialog.findViewById(R.id.document_photos);
                        Spinner achievementSpinner = dialog.findViewById(R.id.achievement_spinner);
                        imageCount = 0;
                        photosError = null;
                        imagePathArray = new ArrayList<>();
                        achievementErrorDialog = null;
                        selectedAchievement = null;
                        Button addAchievement = dialog.findViewById(R.id.add_achievement);

                        // Position 0 of achievementList is the placeholder item, so only positions
                        // above 0 count as a choice.
                        achievementSpinner.setAdapter(new StandartObjectArrayAdapter(activity, R.layout.application_list_item, achievementList));
                        achievementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (i != 0) {
                                    if (achievementErrorDialog != null) {
                                        removeError(achievementErrorDialog);
                                        achievementErrorDialog = null;
                                    }
                                    selectedAchievement = achievementList.get(i);
                                } else if (achievementErrorDialog == null && errorVisibilityDialog) {
                                    achievementErrorDialog = setSpinnerError(activity, achievementSpinner);
                                }

                                ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                        addAchievement.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                errorVisibilityDialog = true;

                                // An achievement is accepted only with a real type selected and at
                                // least one photo; both errors are shown together so the user sees
                                // every problem at once.
                                boolean validFields = true;

                                if (achievementSpinner.getSelectedItemPosition() == 0 && achievementErrorDialog == null) {
                                    achievementErrorDialog = setSpinnerError(activity, achievementSpinner);
                                }

                                if (imageCount == 0) {
                                    validFields = false;

                                }

                                if (achievementErrorDialog != null) {
                                    validFields = false;
                                }

                                AchievementResult achievementResult = new AchievementResult();
                                achievementResult.achievement = selectedAchievement;
                                // The result keeps a reference to this dialog's path list; the
                                // next dialog replaces the field with a new list instead of
                                // clearing it.
                                achievementResult.imagePathArray = imagePathArray;

                                if (imageCount == 0 && photosError == null) {
                                    photosError = setPhotoError(activity, photoHorizontalView);
                                }
                                else if (photosError != null) {
                                    removeError(photosError);
                                    photosError = null;
                                }

                                if (validFields) {
                                    achievementRecyclerViewAdapter.addAchievement(achievementResult);
                                    // Incrementing after adding means photos of the next
                                    // achievement are saved and named under a new number.
                                    achievementCount++;

                                    dialog.dismiss();
                                }
                            }
                        });

                        dialog.show();
                    }
                });

                buttonToStep8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter's list reflects any swipe removals, so those become
                        // permanent only here.
                        achievementResultArrayList = achievementRecyclerViewAdapter.getAchievementResultArrayList();

                        SharedPreferences.Editor e = sPref.edit();
                        e.putString("achievements", new Gson().toJson(achievementResultArrayList));
                        e.putInt("achievementCount", achievementCount);
                        e.commit();

                        SharedPreferences.Editor editor = sPrefApplication.edit();
                        // Marks step seven complete in the application-wide preferences.
                        editor.putBoolean("step7_validation", true);
                        editor.commit();

                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });

            }
        };
        // run() executes the runnable on the current thread, so selectedSpecialties is already set
        // when it is checked below.
        new Thread(runnable).run();

        if (selectedSpecialties != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends the interface language and one ids[i] field per selected specialty,
                    // holding its company Id; with two specialties the form holds lang, ids[0] and
                    // ids[1].
                    OkHttpClient okHttpClient = new OkHttpClient();
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("lang", getString(R.string.application_language));
                    for (int i = 0; i < selectedSpecialties.size(); i++) {
                        builder.addFormDataPart("ids["+i+"]", selectedSpecialties.get(i).specialty.company.Id.toString());
                    }
                    MultipartBody postBody = builder.build();
                    Request request = new Request.Builder()
                            .url("https://ecampus.example/Admission/GetAbitArchievements")
                            .post(postBody)
                            .addHeader("content-type", "multipart/form-data;")
                            .tag("getAchievementList")
                            .build();

                    // enqueue runs the call off the main thread, and the callbacks come back on an
                    // OkHttp thread.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            loadFailed(activity, loadCL);
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // On a non-success status or a network failure the load overlay is
                            // hidden with a message and achievementList stays null, so the
                            // add-achievement dialog does not open.
                            if (response.isSuccessful()) {
                                // The body is read on the callback thread; only the parsing and
                                // the view changes move to the UI thread.
                                String myResponse = Objects.requireNonNull(response.body()).string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The response is a JSON array of objects with Id and
                                            // Name; a placeholder with id 0 goes first so the
                                            // spinner starts on a prompt.
                                            JSONArray JSONArrayObjects = new JSONArray(myResponse);
                                            achievementList = new ArrayList<>();
                                            achievementList.add(new StandartObject(0, getString(R.string.select_achievement)));
                                            for(int i = 0; i < JSONArrayObjects.length(); i++) {
                                                JSONObject JSONObjectProperty = JSONArrayObjects.getJSONObject(i);
                                                int id = JSONObjectProperty.getInt("Id");
                                                String name = JSONObjectProperty.getString("Name").trim();
                                                achievementList.add(new StandartObject(id, name));
                                            }
                                            loadCL.setVisibility(View.GONE);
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
    }

    /**
     * Takes a photo with the camera app when both camera and storage permissions are held;
     * otherwise it only asks for them, and the user has to tap again once they are granted.
     */
    public void openCamera(View view) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]
                    {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
        }
        else {
            // An empty JPEG entry is inserted into the shared image store to get a URI the camera
            // can write to; onActivityResult later copies that entry and deletes it.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The flags let the camera app read and write that URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * Opens the system document picker for PNG or JPEG files, allowing several at once; the
     * results arrive under REQUEST_PICK_DOCK.
     */
    public void openPhoneStorage(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK);
        }
        else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(intent, REQUEST_PICK_DOCK);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /**
     * Results other than RESULT_OK, including a cancelled camera or picker, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_DOCK:
                // A multi-select result carries its URIs in ClipData; a single pick arrives in
                // getData instead.
                if (data.getClipData() != null) {
                    showAlert = true;
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        createFileImage(data.getClipData().getItemAt(i).getUri());
                    }
                }
                else {
                    Uri uri = data.getData();
                    createFileImage(uri);
                }
                break;
            case REQUEST_PICK_PHOTO:
                final Uri uri = outputFileUri;
                getContentResolver().notifyChange(uri, null);
                showAlert = true;
                try {
                    createFileImage(uri);
                    // The photo is kept only in the private file: the camera's gallery entry goes.
                    getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Copies one picked or captured image into a private file and adds its tile; picks beyond the
     * tenth photo are dropped, with one alert per batch.
     */
    private void createFileImage(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            if (imageCount > 9) {
                if (showAlert) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.limit_max_photo_10))
                            .setNeutralButton(getString(R.string.ok), null)
                            .show();
                    showAlert = false;
                }
                return;
            }
            // EXIF orientation is read from the stream before the bitmap is decoded and applied
            // later as a rotation; ROTATE_90 gives a 90 degree turn, and any value not listed
            // leaves it at 0.
            ExifInterface ei = new ExifInterface(inputStream);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotate = 0;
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
            }
            Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            double width = imageBitmap.getWidth();
            double height = imageBitmap.getHeight();
            // Images larger than 1920 pixels on a side are shrunk with the aspect kept: for 4000
            // by 3000, width over height, scaleCenterCrop gets 1440 and 1920; for 3000 by 4000 it
            // gets 1920 and 1440.
            if (width > 1920 || height > 1920) {
                if (width < height) {
                    imageBitmap = scaleCenterCrop(imageBitmap, 1920, (int)(1920 * (width / height)));
                }
                else if (width > height) {
                    imageBitmap = scaleCenterCrop(imageBitmap, (int)(1920 * (height / width)), 1920);
                }
                else {
                    imageBitmap = scaleCenterCrop(imageBitmap, 1920, 1920);
                }
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            // Rotation is applied after scaling, so a 90 degree turn swaps the final width and
            // height.
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

            File root = getAppExternalFilesDir();
            File photo;
            // imageCounter is bumped before naming, so with achievementCount 2 and a previous
            // counter of 2 the file is step7.2_3.dv in an NCFU folder below Android Q, or the
            // dot-prefixed .step7.2_3.jpg directly in the app files directory from Q on.
            imageCounter++;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File appDirectory = new File(root, "/NCFU");
                if (!appDirectory.exists()) {
                    appDirectory.mkdirs();
                }
                photo = new File(appDirectory, "step7." + achievementCount + "_" + imageCounter + ".dv");
            } else {
                photo = new File(root, "." + "step7." + achievementCount + "_" + imageCounter + ".jpg");
            }
            FileOutputStream fos = new FileOutputStream(photo);
            // Saved as JPEG at quality 80, whatever the file extension.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            imagePathArray.add(photo.getPath());

            createPhotoImageView(imageBitmap);
            SharedPreferences.Editor e = sPref.edit();

            allImagePath = "";

            for (int i = 0; i < imagePathArray.size(); i++) {
                allImagePath += i == 0 ? imagePathArray.get(i) : "," + imagePathArray.get(i);
            }

            // The joined paths and the counter are stored under keys suffixed with
            // achievementCount, one pair per achievement.
            e.putString("imagePathArray_" + achievementCount, allImagePath);
            e.putInt("imageCounter_" + achievementCount, imageCounter);
            e.commit();

            // A successfully added photo clears the no-photo error.
            if (photosError != null) {
                removeError(photosError);
                photosError = null;
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
        } finally {
            // The stream is closed on every path, including the early return at the ten-photo
            // limit.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }



    /**
     * Decodes the image file at the given path and adds it as a tile, returning true on success
     * and false when reading fails.
     */
    private boolean GetFileImage(String path) {
        Uri file = Uri.fromFile(new File(path));
        try {
            try (InputStream inputStream = this.activity.getContentResolver().openInputStream(file)) {
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file);
                createPhotoImageView(imageBitmap);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds one thumbnail tile in the dialog's photo row: the bitmap is center-cropped to 140 by
     * 105 dp with 10 dp rounded corners, then wrapped in a RelativeLayout with a delete icon at
     * its end that is wired to imageDelete.
     */
    private void createPhotoImageView(Bitmap imageBitmap) {
        ImageView imageView;
        LinearLayout linearLayout = dialog.findViewById(R.id.image_constraint_layout);

        // dp sizes are converted to pixels for the device density; at density 2, 140 dp becomes
        // 280 pixels.
        final int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        final int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        final int layoutPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        final int corner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        imageBitmap = scaleCenterCrop(imageBitmap, imageWidth, imageHeight);

        imageBitmap = getRoundedCornerBitmap(imageBitmap, corner);

        imageView = new ImageView(this.activity);
        imageView.setImageBitmap(imageBitmap);

        imageView.setPadding(layoutPadding, 0, layoutPadding, 0);

        RelativeLayout layout = new RelativeLayout(this.activity);
        linearLayout.addView(layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(imageHeight + layoutPadding*2, imageWidth));
        layout.addView(imageView);

        ImageView deleteView = new ImageView(this.activity);
        deleteView.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams deleteViewLayoutParams = new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        deleteViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        deleteViewLayoutParams.topMargin = layoutPadding;
        deleteViewLayoutParams.rightMargin = corner;
        deleteView.setLayoutParams(deleteViewLayoutParams);
        deleteView.setOnClickListener(imageDelete);
        layout.addView(deleteView);

        // The tile count rises here, not in createFileImage, and reaching ten hides the add-photo
        // controls.
        imageCount++;
        if (imageCount >= 10) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the swipe handler to the achievement list, and does nothing if the list view was
     * not found.
     */
    private void setupSwipeToAchievementCallback() {
        // Если не получилось получить вью
        if (achievementRecyclerView == null) {
            return;
        }

        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new SwipeToAchievementCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(achievementRecyclerView);
    }

    /**
     * A left swipe removes the achievement at that position from the adapter only; stored
     * preferences change when the next-step button saves the list.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Если пользователь удалил достижение
        if (direction == ItemTouchHelper.LEFT) {
            // Удаление достижения
            if (viewHolder instanceof AchievementRecyclerViewAdapter.ViewHolder) {
                achievementRecyclerViewAdapter.removeAchievement(position);
                index--;
            }
            achievementRecyclerViewAdapter.getItemCount();
        }
    }
}
