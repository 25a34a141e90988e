/*
 * Collects step six of an admission application: whether entrance tests apply (exam reason, exam
 * language, disciplines, up to ten photos) and whether special conditions apply (their disciplines
 * and a second set of up to ten photos). onCreate restores saved answers from "PrefStep6", wires
 * the listeners, then three POST requests fill the two spinners and the discipline list behind a
 * loading overlay. Picked or shot photos go through onActivityResult to createFileImage or
 * createFileImage2, which resize, rotate, save and list them. The next-step button saves all
 * choices, flags gaps, stores step6_validation and finishes with RESULT_OK only when it passes.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the helpers this class calls without declaring them, such as haveInternet, loadFailed,
 * the set...Error and removeError label helpers, dpToPx, scaleCenterCrop, getRoundedCornerBitmap
 * and getAppExternalFilesDir. Most photo fields and methods come in pairs: the plain name handles
 * the first photo set, and the name ending in 2 handles the second set, which is required only
 * when special conditions are also on.
 */
public class Step6_ApplicationActivity extends Step {

    /**
     * Anchors passed to setPhotoError when a photo set is empty; the returned label is kept in
     * photosError or photosError2.
     */
    private HorizontalScrollView documentPhotos;
    private HorizontalScrollView documentPhotos2;

    /**
     * Mirror the two switches; they decide which checks the next-step button applies, and they are
     * saved with the other answers.
     */
    private boolean entranceTestsRight = false;
    private boolean specialCondition = false;

    /**
     * Server lists. The reason and language lists begin with a placeholder of Id 0; the discipline
     * list has no placeholder and feeds both selection dialogs.
     */
    private ArrayList<StandartObject> examReasonArrayList;
    private ArrayList<StandartObject> examLanguageArrayList;
    private ArrayList<StandartObject> disciplineArrayList;
    /**
     * Current selections, null until restored from preferences or set by closing the dialog; the
     * next-step button saves them as Gson JSON.
     */
    private ArrayList<StandartObject> selectedDisciplineArrayList;
    private ArrayList<StandartObject> selectedSpecialConditionDisciplineArrayList;
    /**
     * Read from the "PrefStep4" preferences; each entry's profile Id is sent when requesting
     * disciplines.
     */
    private ArrayList<SelectedSpecialty> selectedSpecialties;

    /**
     * Rebuilt from disciplineArrayList each time either dialog opens; the close handler reads
     * getSelected from whichever instance was built last.
     */
    private StandartObjectSelectableArrayAdapter standartObjectSelectableArrayAdapter;

    /**
     * Error labels currently shown, where null means none. Each is set only while null, so a label
     * is added once, and it is reset to null after removeError so it can be shown again.
     */
    private TextView reasonError, languageError, photosError, photosError2, errorDiscipline, errorSpecialConditionDiscipline;
    /**
     * Loading overlay, made visible before the requests start and hidden by offLoadScreen.
     */
    private ConstraintLayout loadCL;

    /**
     * Each flag turns true after its list has parsed; offLoadScreen waits for all three.
     */
    private boolean disciplineLoad = false;
    private boolean reasonLoad = false;
    private boolean languageLoad = false;
    /**
     * False until the first next-step tap, then true for the rest of the activity's life. From
     * then on, emptying a field shows its error label at once instead of waiting for the next tap.
     */
    private boolean errorVisibility = false;

    /**
     * Restored ids are applied to the spinners once their lists arrive; the spinner listeners then
     * keep them current, with 0 meaning the placeholder.
     */
    private int selectedReasonId, selectedLanguageId;

    /**
     * Add-photo tiles, hidden while a set holds ten photos and shown again after a delete.
     */
    private LinearLayout addPhotoLayout, addPhotoLayout2;
    /**
     * MediaStore entries the camera writes into; onActivityResult reads the photo back from them
     * rather than from the returned intent.
     */
    private Uri outputFileUri, outputFileUri2;
    /**
     * sPref is "PrefStep6" and holds every answer of this step; sPrefStep4 is read once for the
     * chosen specialties.
     */
    private SharedPreferences sPref, sPrefStep4;
    /**
     * Paths of the saved photo files, kept in the same order as the thumbnails in the row, so a
     * thumbnail's position finds its path.
     */
    private ArrayList<String> imagePathArray, imagePathArray2;
    /**
     * Request codes routed by onActivityResult; REQUEST_PICK_PHOTO also serves as the permission
     * request code in all four open methods.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO_2 = 3;
    private static final int REQUEST_PICK_DOCK = 2;
    private static final int REQUEST_PICK_DOCK_2 = 4;
    /**
     * Comma-joined form of the path lists, as stored in preferences.
     */
    private String  allImagePath, allImagePath2;
    /**
     * imageCount and imageCount2 count the thumbnails shown and enforce the limit of ten.
     * imageCounter and imageCounter2 number the saved files; they are persisted, rise by one per
     * saved photo and are not lowered by deletes, so file names are not reused. For example, after
     * files 1 to 3 and a delete of file 2, the next file is 4.
     */
    private int imageCount, imageCount2, imageCounter, imageCounter2;
    /**
     * Let the limit dialog appear once per batch: set before a camera shot or multi-selection,
     * cleared when the dialog shows.
     */
    private boolean showAlert, showAlert2;
    private Activity activity;

    /**
     * Delete handlers shared by every thumbnail of a set. They are assigned at the start of
     * loadTask, before the restore step builds thumbnails that attach them.
     */
    private View.OnClickListener imageDelete;
    private View.OnClickListener imageDelete2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step6_application);
        // Kept as a field so the many anonymous classes below can use it as their context.
        activity = this;
        // The camera app may outlive this activity: its output entries come back with the state.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            outputFileUri2 = savedInstanceState.getParcelable("outputFileUri2");
        }

        Spinner examReasonSpinner = findViewById(R.id.exam_reason_spinner);
        Spinner examLanguageSpinner = findViewById(R.id.exam_language_spinner);

        SwitchCompat entranceTestsSwitch = findViewById(R.id.entranceTestsSwitch);
        LinearLayout examReasonLL = findViewById(R.id.examReasonLL);
        RelativeLayout addDisciplineRL = findViewById(R.id.add_discipline);
        // One full-screen dialog serves both add-discipline rows. Each open replaces the close
        // button's listener, so closing writes to the list of the row that opened it.
        final Dialog dialog = new Dialog(activity, R.style.AppTheme_FullScreenDialog);
        dialog.setContentView(R.layout.step6_dialog);
        ListView selectedDisciplineLV = findViewById(R.id.selectedDisciplineLV);
        ListView selectedSpecialConditionDisciplineLV = findViewById(R.id.selectedSpecialConditionDisciplineLV);
        Button close = dialog.findViewById(R.id.discipline_select_button);
        Button buttonToStep7 = findViewById(R.id.buttonToStep7);
        LinearLayout photosLL = findViewById(R.id.step6_photos);

        addPhotoLayout = findViewById(R.id.addPhotoLayout);
        imagePathArray = new ArrayList<>();
        documentPhotos = findViewById(R.id.document_photos);

        addPhotoLayout2 = findViewById(R.id.addPhotoLayout_2);
        documentPhotos2 = findViewById(R.id.document_photos_2);
        imagePathArray2 = new ArrayList<>();
        sPref = getSharedPreferences("PrefStep6", MODE_PRIVATE);

        // Receives only the step6_validation flag written by the next-step button.
        SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", MODE_PRIVATE);

        loadCL = findViewById(R.id.load_layout);

        // The overlay is shown before any request starts; haveInternet is inherited and receives
        // the activity.
        loadCL.setVisibility(View.VISIBLE);
        haveInternet(activity);

        SwitchCompat specialConditionSwitch = findViewById(R.id.specialConditionsSwitch);
        LinearLayout specialConditionLL = findViewById(R.id.specialConditionLL);
        RelativeLayout addSpecialConditionsRL = findViewById(R.id.specialConditionsRL);

        // The order inside matters: delete handlers first, then the switch listeners, then the
        // restored values that trigger them, then the button handlers that read the restored
        // lists.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // Removes one thumbnail of the first set together with its file and path, then
                // rewrites the stored path string.
                imageDelete = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout childLayout = (RelativeLayout) view.getParent();
                        LinearLayout parentLayout = (LinearLayout) childLayout.getParent();
                        // Child index minus one gives the path index, so the child at index 2 maps
                        // to imagePathArray entry 1. Thumbnails and paths stay aligned only while
                        // exactly one other view precedes the thumbnails in the row.
                        int photoPosition = parentLayout.indexOfChild(childLayout) - 1;
                        // The file is deleted before its path entry is removed; the result of
                        // delete is not checked.
                        new File(imagePathArray.get(photoPosition)).delete();
                        imagePathArray.remove(photoPosition);
                        childLayout.startAnimation(animation);
                        parentLayout.removeView(childLayout);
                        imageCount--;
                        // Rebuilds the stored string from the remaining paths, so [a, b, c] with b
                        // removed becomes "a,c"; imageCounter is written back unchanged.
                        allImagePath = "";
                        for (int i = 0; i < imagePathArray.size(); i++) {
                            allImagePath = allImagePath + ((i == 0) ? imagePathArray.get(i) : "," + imagePathArray.get(i));
                        }
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("imagePathArray", allImagePath);
                        ed.putInt("imageCounter", imageCounter);
                        ed.commit();
                        // An empty set shows its error only after the first next-step tap.
                        if(imageCount == 0 && photosError == null && errorVisibility)
                            photosError = setPhotoError(activity, documentPhotos);
                        // Dropping below ten brings back the add tile, with an animation, if it
                        // was hidden.
                        if (imageCount < 10) {
                            if (addPhotoLayout.getVisibility() == View.GONE) {
                                Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                                addPhotoLayout.startAnimation(startAnimation);
                                addPhotoLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                // Same as imageDelete for the second set, using imagePathArray2, imageCount2,
                // photosError2 and the keys ending in 2.
                imageDelete2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                        RelativeLayout childLayout = (RelativeLayout) view.getParent();
                        LinearLayout parentLayout = (LinearLayout) childLayout.getParent();
                        int photoPosition = parentLayout.indexOfChild(childLayout) - 1;
                        new File(imagePathArray2.get(photoPosition)).delete();
                        imagePathArray2.remove(photoPosition);
                        childLayout.startAnimation(animation);
                        parentLayout.removeView(childLayout);
                        imageCount2--;
                        allImagePath2 = "";
                        for (int i = 0; i < imagePathArray2.size(); i++) {
                            allImagePath2 = allImagePath2 + ((i == 0) ? imagePathArray2.get(i) : "," + imagePathArray2.get(i));
                        }
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("imagePathArray2", allImagePath2);
                        ed.putInt("imageCounter2", imageCounter2);
                        ed.commit();
                        if(imageCount2 == 0 && photosError2 == null && errorVisibility)
                            photosError2 = setPhotoError(activity, documentPhotos2);
                        if (imageCount2 < 10) {
                            if (addPhotoLayout2.getVisibility() == View.GONE) {
                                Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                                addPhotoLayout2.startAnimation(startAnimation);
                                addPhotoLayout2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                // Entrance tests reveal the reason block and the first photo block; turning them
                // off hides both but keeps their data.
                entranceTestsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        examReasonLL.setVisibility(View.VISIBLE);
                        photosLL.setVisibility(View.VISIBLE);
                        entranceTestsRight = true;
                    } else {
                        examReasonLL.setVisibility(View.GONE);
                        photosLL.setVisibility(View.GONE);
                        entranceTestsRight = false;
                    }
                });

                // Reveals or hides the special-condition block; its data is kept while hidden.
                specialConditionSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        specialConditionLL.setVisibility(View.VISIBLE);
                        specialCondition = true;
                    } else {
                        specialConditionLL.setVisibility(View.GONE);
                        specialCondition = false;
                    }
                });

                // Restores the first set. Each stored path is loaded through GetFileImage, which
                // also builds its thumbnail and counts it, and only paths it could read are kept
                // in imagePathArray. Unreadable ones remain in the stored string until the next
                // add or delete rewrites it.
                imageCounter = sPref.getInt("imageCounter", 0);
                allImagePath = sPref.getString("imagePathArray", "");
                // An empty stored string splits into one empty element rather than an empty array.
                String[] allImageArray = allImagePath.split(",");
                if(allImageArray[0] != "")
                    for (int i = 0; i < allImageArray.length; i++) {
                        if(GetFileImage(allImageArray[i]))
                            imagePathArray.add(allImageArray[i]);
                    }

                // Restores the second set the same way, from the keys ending in 2.
                imageCounter2 = sPref.getInt("imageCounter2", 0);
                allImagePath2 = sPref.getString("imagePathArray2", "");
                String[] allImageArray2 = allImagePath2.split(",");
                if(allImageArray2[0] != "")
                    for (int i = 0; i < allImageArray2.length; i++) {
                        if(GetFileImage2(allImageArray2[i]))
                            imagePathArray2.add(allImageArray2[i]);
                    }

                // setChecked runs after the listener is attached, so restoring true also reveals
                // the block; if the switch already has that state, no callback fires.
                entranceTestsRight = sPref.getBoolean("entranceTestsRight", false);
                entranceTestsSwitch.setChecked(entranceTestsRight);

                specialCondition = sPref.getBoolean("specialCondition", false);
                specialConditionSwitch.setChecked(specialCondition);

                // The default 0 means nothing was chosen; the spinners are preselected from these
                // ids later.
                selectedLanguageId = sPref.getInt("languageId", 0);
                selectedReasonId = sPref.getInt("reasonId", 0);

                // Restores the chosen disciplines from Gson JSON. The list view is sized to
                // dpToPx(61) per entry, so three entries get three times that height.
                String selectedDisciplineJSON = sPref.getString("selectedDiscipline", null);
                if (selectedDisciplineJSON != null) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(selectedDisciplineJSON);
                    selectedDisciplineArrayList = new Gson().fromJson(selectedDisciplineJSON, new TypeToken<List<StandartObject>>() {
                    }.getType());
                    StandartObjectArrayAdapter learningArrayAdapter = new StandartObjectArrayAdapter(activity, R.layout.standart_object_list_item, selectedDisciplineArrayList);
                    selectedDisciplineLV.setAdapter(learningArrayAdapter);
                    selectedDisciplineLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(61) * selectedDisciplineArrayList.size()));
                }

                // Same restore for the special-condition disciplines.
                String selectedSpecialConditionDisciplineJSON = sPref.getString("selectedSpecialConditionDiscipline", null);
                if (selectedSpecialConditionDisciplineJSON != null) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(selectedSpecialConditionDisciplineJSON);
                    selectedSpecialConditionDisciplineArrayList = new Gson().fromJson(selectedSpecialConditionDisciplineJSON, new TypeToken<List<StandartObject>>() {
                    }.getType());
                    StandartObjectArrayAdapter learningArrayAdapter = new StandartObjectArrayAdapter(activity, R.layout.standart_object_list_item, selectedSpecialConditionDisciplineArrayList);
                    selectedSpecialConditionDisciplineLV.setAdapter(learningArrayAdapter);
                    selectedSpecialConditionDisciplineLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(61) * selectedSpecialConditionDisciplineArrayList.size()));
                }

                // Step four's specialties are required. Without them a toast is shown and finish
                // is called, but onCreate still runs to its end; selectedSpecialties stays null,
                // so the discipline request is skipped.
                sPrefStep4 = getSharedPreferences("PrefStep4", MODE_PRIVATE);
                String save = sPrefStep4.getString("objects", null);
                if (save != null) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(save);
                    selectedSpecialties = new Gson().fromJson(save, new TypeToken<List<SelectedSpecialty>>() {
                    }.getType());
                } else {
                    Toast.makeText(activity, R.string.fill_step4, Toast.LENGTH_SHORT).show();
                    finish();
                }

                // Opens the dialog over the full discipline list. On close, the selection replaces
                // the special-condition list, its error label is added or removed, and the list
                // view is rebuilt and resized.
                addSpecialConditionsRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without the discipline list (its load failed) there is nothing to choose.
                        if (disciplineArrayList == null) return;
                        ListView disciplineSelectListView = dialog.findViewById(R.id.step6_disciplineList);
                        standartObjectSelectableArrayAdapter = new StandartObjectSelectableArrayAdapter(activity, R.layout.standart_object_selectable_item, disciplineArrayList);
                        disciplineSelectListView.setAdapter(standartObjectSelectableArrayAdapter);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // An empty selection shows the error only after the first
                                // next-step tap; a non-empty one removes any error that is shown.
                                selectedSpecialConditionDisciplineArrayList = standartObjectSelectableArrayAdapter.getSelected();
                                if (selectedSpecialConditionDisciplineArrayList.size() == 0 && errorVisibility && errorSpecialConditionDiscipline == null) {
                                    errorSpecialConditionDiscipline = setRelativeLayoutError(activity, addSpecialConditionsRL);
                                }
                                if (selectedSpecialConditionDisciplineArrayList.size() != 0 && errorSpecialConditionDiscipline != null) {
                                    removeError(errorSpecialConditionDiscipline);
                                    errorSpecialConditionDiscipline = null;
                                }
                                StandartObjectArrayAdapter learningArrayAdapter = new StandartObjectArrayAdapter(activity, R.layout.standart_object_list_item, selectedSpecialConditionDisciplineArrayList);
                                selectedSpecialConditionDisciplineLV.setAdapter(learningArrayAdapter);
                                selectedSpecialConditionDisciplineLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(61) * selectedSpecialConditionDisciplineArrayList.size()));
                            }
                        });
                    }
                });

                // Same flow as the special-condition row, writing into selectedDisciplineArrayList
                // and errorDiscipline.
                addDisciplineRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (disciplineArrayList == null) return;
                        ListView disciplineSelectListView = dialog.findViewById(R.id.step6_disciplineList);
                        standartObjectSelectableArrayAdapter = new StandartObjectSelectableArrayAdapter(activity, R.layout.standart_object_selectable_item, disciplineArrayList);
                        disciplineSelectListView.setAdapter(standartObjectSelectableArrayAdapter);
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.show();
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                selectedDisciplineArrayList = standartObjectSelectableArrayAdapter.getSelected();
                                if (selectedDisciplineArrayList.size() == 0 && errorVisibility && errorDiscipline == null) {
                                    errorDiscipline = setRelativeLayoutError(activity, addDisciplineRL);
                                }
                                if (selectedDisciplineArrayList.size() != 0 && errorDiscipline != null) {
                                    removeError(errorDiscipline);
                                    errorDiscipline = null;
                                }
                                StandartObjectArrayAdapter learningArrayAdapter = new StandartObjectArrayAdapter(activity, R.layout.standart_object_list_item, selectedDisciplineArrayList);
                                selectedDisciplineLV.setAdapter(learningArrayAdapter);
                                selectedDisciplineLV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(61) * selectedDisciplineArrayList.size()));
                            }
                        });
                    }

                });

                // Saves the answers, marks missing ones and decides whether the step passes.
                buttonToStep7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From here on, listeners show error labels as soon as a field is emptied.
                        errorVisibility = true;
                        boolean step6_validation = true;
                        // All answers go through one editor, committed once below, so they are
                        // saved even when validation fails.
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putBoolean("entranceTestsRight", entranceTestsRight);
                        ed.putBoolean("specialCondition", specialCondition);
                        StandartObject reason = (StandartObject) examReasonSpinner.getSelectedItem();
                        // Id 0 is the placeholder "select" item added first to each spinner list.
                        // It is never saved: a cleared choice removes the saved one, and it only
                        // counts as an error when entrance tests are switched on. A spinner whose
                        // list did not load has no item and counts as the placeholder.
                        if (reason != null && reason.Id != 0) {
                            ed.putInt("reasonId", reason.Id);
                        } else {
                            ed.remove("reasonId");
                            if (entranceTestsRight && reasonError == null) reasonError = setSpinnerError(activity, examReasonSpinner);
                        }
                        StandartObject language = (StandartObject) examLanguageSpinner.getSelectedItem();
                        if (language != null && language.Id != 0) {
                            ed.putInt("languageId", language.Id);
                        } else {
                            ed.remove("languageId");
                            if (entranceTestsRight && languageError == null) languageError = setSpinnerError(activity, examLanguageSpinner);
                        }
                        // Saved as Gson JSON only when non-empty; otherwise the key is removed.
                        // Missing disciplines count as an error only with entrance tests on.
                        if (selectedDisciplineArrayList != null && selectedDisciplineArrayList.size() != 0) {
                            ed.putString("selectedDiscipline", new Gson().toJson(selectedDisciplineArrayList));
                        } else {
                            ed.remove("selectedDiscipline");
                            if (entranceTestsRight && errorDiscipline == null) errorDiscipline = setRelativeLayoutError(activity, addDisciplineRL);
                        }
                        // Missing special-condition disciplines get a label whenever special
                        // conditions are on, even with entrance tests off, but that label can fail
                        // the step only under the condition below.
                        if (selectedSpecialConditionDisciplineArrayList != null && selectedSpecialConditionDisciplineArrayList.size() != 0) {
                            ed.putString("selectedSpecialConditionDiscipline", new Gson().toJson(selectedSpecialConditionDisciplineArrayList));
                        } else {
                            ed.remove("selectedSpecialConditionDiscipline");
                            if (specialCondition && errorSpecialConditionDiscipline == null) errorSpecialConditionDiscipline = setRelativeLayoutError(activity, addSpecialConditionsRL);
                        }
                        ed.commit();
                        // The first photo set is required with entrance tests; the second only
                        // when both switches are on.
                        if(entranceTestsRight && imageCount == 0 && photosError == null) photosError = setPhotoError(activity, documentPhotos);
                        if(entranceTestsRight && specialCondition && imageCount2 == 0 && photosError2 == null) photosError2 = setPhotoError(activity, documentPhotos2);
                        // The step fails only with entrance tests on. Then any discipline, reason,
                        // language or first-photo label fails it; with none of those, it fails
                        // when special conditions are on and the special-discipline or
                        // second-photo label is shown. Examples: tests on, special off, all four
                        // fields filled passes; tests on, special on, no special disciplines
                        // fails; tests off passes whatever labels are shown.
                        if (entranceTestsRight && (errorDiscipline != null || reasonError != null || languageError != null || photosError != null || specialCondition) && (errorDiscipline != null || reasonError != null || languageError != null || photosError != null || errorSpecialConditionDiscipline != null || photosError2 != null)) {
                            step6_validation = false;
                        }
                        // The flag is written on every tap, pass or fail.
                        SharedPreferences.Editor edApplication = sPrefApplication.edit();
                        edApplication.putBoolean("step6_validation", step6_validation);
                        edApplication.commit();
                        if (step6_validation) {
                            // The result intent carries no extras; the caller learns only
                            // RESULT_OK.
                            Intent result = new Intent();
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        } else {
                            // On failure the activity stays open and shows the correct-mistakes
                            // notice.
                            findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        // Calling run() instead of start() executes loadTask on the current thread, which is the
        // UI thread, before the requests below are set up. That is required here because the
        // runnable touches views. The listeners and the selectedSpecialties value read below
        // exist only because this call runs synchronously.
        new Thread(loadTask).run();

        // runOnUiThread called from the UI thread runs the block at once, so the request is built
        // and enqueued inside onCreate. OkHttp calls back on its own threads, so the parsing that
        // touches views and fields hops back with runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each of the three requests builds its own OkHttpClient.
                OkHttpClient client = new OkHttpClient();
                // The only form field is the language code from the application_language string.
                RequestBody formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();

                String url = "https://ecampus.example/Admission/GetExamReason";
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .tag("getExamReasonList")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // A network failure goes to loadFailed; reasonLoad stays false, so
                        // offLoadScreen never sees all three lists loaded.
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read on OkHttp's thread, and string() consumes it; a
                            // null body makes requireNonNull throw.
                            final String myResponse = Objects.requireNonNull(response.body()).string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Expects a JSON array of objects with an int Id and a
                                        // string Name, and names are trimmed. The placeholder with
                                        // Id 0 goes first, so list position 0 is the placeholder.
                                        JSONArray jsonArray = new JSONArray(myResponse);
                                        examReasonArrayList = new ArrayList();
                                        examReasonArrayList.add(new StandartObject(0, getString(R.string.select_exam_reason)));
                                        int Id;
                                        String Name;
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Id = jsonObject.getInt("Id");
                                            Name = jsonObject.getString("Name").trim();
                                            examReasonArrayList.add(new StandartObject(Id, Name));
                                        }
                                        StandartObjectArrayAdapter adapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, examReasonArrayList);
                                        examReasonSpinner.setAdapter(adapter);
                                        // Position 0 clears the choice and, after the first
                                        // next-step tap, shows the error; any other position
                                        // removes the error and records its Id. The selected row's
                                        // text is recolored each time.
                                        examReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                if (position != 0) {
                                                    if (reasonError != null) {
                                                        removeError(reasonError);
                                                        reasonError = null;
                                                    }
                                                    StandartObject standartObject = (StandartObject) parent.getItemAtPosition(position);
                                                    selectedReasonId = standartObject.Id;
                                                } else {
                                                    if (reasonError == null && errorVisibility) {
                                                        reasonError = setSpinnerError(activity, examReasonSpinner);
                                                    }
                                                    selectedReasonId = 0;
                                                }
                                                ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                        // Preselects the saved reason by scanning the list: with
                                        // Ids [0, 5, 7] and a saved 7, setSelection(2) is called.
                                        // An id no longer offered leaves the placeholder selected.
                                        if (selectedReasonId != 0) {
                                            int position = 0;
                                            for (StandartObject standartObject : examReasonArrayList) {
                                                if (standartObject.Id == selectedReasonId) {
                                                    examReasonSpinner.setSelection(position);
                                                }
                                                position++;
                                            }
                                        }
                                        // Whichever of the three lists arrives last makes
                                        // offLoadScreen hide the overlay.
                                        reasonLoad = true;
                                        offLoadScreen();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loadFailed(activity, loadCL);
                                    }
                                }
                            });
                        } else {
                            // A non-2xx reply is closed without being read and is treated as a
                            // load failure.
                            response.close();
                            loadFailed(activity, loadCL);
                        }
                    }
                });
            }
        });
        // Loads exam languages the same way as the reasons, into examLanguageSpinner and
        // languageLoad.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("lang", getString(R.string.application_language))
                        .build();

                String url = "https://ecampus.example/Admission/GetExamLanguages";
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .tag("getExamReasonList")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadFailed(activity, loadCL);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String myResponse = Objects.requireNonNull(response.body()).string();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray jsonArray = new JSONArray(myResponse);
                                        examLanguageArrayList = new ArrayList();
                                        // The placeholder reuses the select_exam_reason text.
                                        examLanguageArrayList.add(new StandartObject(0, getString(R.string.select_exam_reason)));
                                        int Id;
                                        String Name;
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Id = jsonObject.getInt("Id");
                                            Name = jsonObject.getString("Name").trim();
                                            examLanguageArrayList.add(new StandartObject(Id, Name));
                                        }
                                        StandartObjectArrayAdapter adapter = new StandartObjectArrayAdapter(activity, R.layout.application_list_item, examLanguageArrayList);
                                        examLanguageSpinner.setAdapter(adapter);
                                        examLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                if (position != 0) {
                                                    if (languageError != null) {
                                                        removeError(languageError);
                                                        languageError = null;
                                                    }
                                                    StandartObject standartObject = (StandartObject) parent.getItemAtPosition(position);
                                                    selectedLanguageId = standartObject.Id;
                                                } else {
                                                    if (languageError == null && errorVisibility) {
                                                        languageError = setSpinnerError(activity, examLanguageSpinner);
                                                    }
                                                    selectedLanguageId = 0;
                                                }
                                                ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                        // Preselects the saved language the same way as the
                                        // reason.
                                        if (selectedLanguageId != 0) {
                                            int position = 0;
                                            for (StandartObject standartObject : examLanguageArrayList) {
                                                if (standartObject.Id == selectedLanguageId) {
                                                    examLanguageSpinner.setSelection(position);
                                                }
                                                position++;
                                            }
                                        }
                                        languageLoad = true;
                                        offLoadScreen();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        loadFailed(activity, loadCL);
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
        // Runs only when step four data was found; otherwise disciplineLoad stays false and
        // offLoadScreen never hides the overlay.
        if(selectedSpecialties != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("lang", getString(R.string.application_language));

                    for (int i = 0; i < selectedSpecialties.size(); i++) {
                        // One multipart field per chosen specialty, keyed by index: two
                        // specialties give ids[0] and ids[1], each holding that specialty's
                        // profile Id as text.
                        formBodyBuilder.addFormDataPart("ids[" + i + "]", selectedSpecialties.get(i).specialty.profile.Id.toString());
                    }

                    RequestBody formBody = formBodyBuilder.build();

                    String url = "https://ecampus.example/Admission/GetDisciplinesForExams";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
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
                        public void onResponse(Call call, final Response response) throws IOException {
                            if (response.isSuccessful()) {
                                final String myResponse = Objects.requireNonNull(response.body()).string();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray jsonArray = new JSONArray(myResponse);
                                            // Unlike the spinner lists, this one has no
                                            // placeholder; every entry is a selectable discipline.
                                            disciplineArrayList = new ArrayList();
                                            int Id;
                                            String Name;
                                            for(int i = 0; i < jsonArray.length(); i++){
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                Id = jsonObject.getInt("Id");
                                                Name = jsonObject.getString("Name").trim();
                                                disciplineArrayList.add(new StandartObject(Id, Name));
                                            }
                                            // Set only after the whole array has parsed.
                                            disciplineLoad = true;
                                            offLoadScreen();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            loadFailed(activity, loadCL);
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
     * Called by each list callback right after it sets its flag, so the order in which the lists
     * arrive does not matter.
     */
    private void offLoadScreen() {
        // The overlay hides only after all three lists have loaded. A request that fails, gets a
        // non-2xx response, or returns bad JSON hides it through loadFailed instead.
        if (reasonLoad && languageLoad && disciplineLoad) {
            loadCL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs both camera and storage permission. If either is missing, it requests both and opens
     * nothing, so the camera opens only on a later tap after both are granted.
     */
    public void openCamera(View v) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
        } else {
            // An empty JPEG entry is inserted into the shared image store and handed to the camera
            // as EXTRA_OUTPUT. The camera writes the full-size photo there, and onActivityResult
            // reads it back through outputFileUri.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the camera app read and write that entry.
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intentCamera, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * Opens the document picker limited to PNG and JPEG and allows several files at once; results
     * come back under REQUEST_PICK_DOCK.
     */
    public void openPhoneStorage(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"image/png", "image/jpeg"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
            permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_PICK_DOCK);
            }
        }
    }

    /**
     * Same as openCamera for the second set, storing the entry in outputFileUri2 and answering
     * under REQUEST_PICK_PHOTO_2.
     */
    public void openCamera2(View v) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
        } else {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri2 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri2);
            startActivityForResult(intentCamera, REQUEST_PICK_PHOTO_2);
        }
    }

    /**
     * Same as openPhoneStorage for the second set, answering under REQUEST_PICK_DOCK_2.
     */
    public void openPhoneStorage2(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"image/png", "image/jpeg"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK_2);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PICK_PHOTO);
            permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_PICK_DOCK_2);
            }
        }
    }

    /**
     * Keeps the camera output entries across recreation; onCreate reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
        outState.putParcelable("outputFileUri2", outputFileUri2);
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or picker changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    // The photo is read from the entry made in openCamera, not from the returned
                    // intent.
                    Uri selectedImageUri = outputFileUri;
                    getContentResolver().notifyChange(selectedImageUri, null);
                    showAlert = true;
                    // createFileImage handles its own IOExceptions. This catch takes anything
                    // else, and in that case the store entry is not deleted.
                    try {
                        createFileImage(selectedImageUri);
                        // The photo is kept only in the private file: the camera's gallery entry goes.
                        getContentResolver().delete(selectedImageUri, null, null);
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_PICK_DOCK:
                    // Several picked files arrive as clip data, and a single file as the intent's
                    // data. showAlert is re-armed only here and for camera shots, so a single pick
                    // leaves it as it was.
                    if (intent.getClipData() != null) {
                        showAlert = true;
                        for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                            final Uri imageUri = intent.getClipData().getItemAt(i).getUri();
                            createFileImage(imageUri);
                        }
                    } else {
                        Uri imagesUri = intent.getData();
                        createFileImage(imagesUri);
                    }
                    break;
                // Camera result for the second set, handled like REQUEST_PICK_PHOTO.
                case REQUEST_PICK_PHOTO_2:
                    Uri selectedImageUri2 = outputFileUri2;
                    getContentResolver().notifyChange(selectedImageUri2, null);
                    showAlert2 = true;
                    try {
                        createFileImage2(selectedImageUri2);
                        getContentResolver().delete(selectedImageUri2, null, null);
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Picker result for the second set, handled like REQUEST_PICK_DOCK.
                case REQUEST_PICK_DOCK_2:
                    if (intent.getClipData() != null) {
                        showAlert2 = true;
                        for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                            final Uri imageUri2 = intent.getClipData().getItemAt(i).getUri();
                            createFileImage2(imageUri2);
                        }
                    } else {
                        Uri imagesUri2 = intent.getData();
                        createFileImage2(imagesUri2);
                    }
                    break;
            }
    }

    /**
     * Turns one image into a stored photo of the first set: checks the limit, reads the EXIF
     * orientation, decodes and shrinks the image, turns it upright, writes it as JPEG and records
     * its path.
     */
    private void createFileImage(Uri imageUri) {
        try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUri)) {
            // With ten already shown, the image is dropped and the limit dialog appears once per
            // batch. For example, with nine shown and three picked, the first is added and the
            // other two are dropped with a single dialog.
            if (imageCount > 9) {
                if (showAlert) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.limit_max_photo_10)).setNeutralButton(getString(R.string.ok), null).show();
                    showAlert = false;
                }
            } else {
                // The orientation comes from the opened stream, while the pixels are decoded
                // separately by getBitmap from the same Uri. Orientations other than the three
                // plain rotations, flips included, give no rotation.
                ExifInterface ei = new ExifInterface(imageStream);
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
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                double width = originalBitmap.getWidth();
                double height = originalBitmap.getHeight();
                int preferredWidth = 1920;
                int preferredHeight = 1920;
                // Only images with a side above 1920 px are shrunk, and the aspect ratio is kept.
                // A 4000×3000 image gives ratio 0.75 and preferredHeight 1440, so scaleCenterCrop
                // receives 1440 and 1920; 3000×4000 gives 1920 and 1440; a square gives 1920 and
                // 1920. A 1920×1080 image is kept as is.
                if (width > preferredWidth || height > preferredHeight) {
                    if (width < height) {
                        double ratio = width / height;
                        preferredWidth = (int) (preferredWidth * ratio);
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    } else if (width > height) {
                        double ratio = height / width;
                        preferredHeight = (int) (preferredHeight * ratio);
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    } else {
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    }
                }
                // Rotation runs after the resize, so the 1920 limits apply to the image as stored,
                // before it is turned upright.
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotate);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rotateMatrix, true);
                File folder = getAppExternalFilesDir();
                File file;
                // Raised before naming, so the first file is number 1 and a counter of 3 gives
                // number 4.
                imageCounter++;
                // Before API 29, files go to an AdmissionApp subfolder with a .dv extension. From
                // API 29 onward they are dot-prefixed .jpg files in the folder root. The restore
                // step in onCreate reads back whatever paths were stored, so both layouts must keep
                // loading through GetFileImage.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File subDir = new File(folder, "/AdmissionApp");
                    if (!subDir.exists()) {
                        subDir.mkdirs();
                    }
                    file = new File(subDir, "step6_" + imageCounter + ".dv"); // создаем файл для jpg
                } else {
                    file = new File(folder, ".step6_" + imageCounter + ".jpg"); // создаем файл для jpg
                }
                // JPEG at quality 80; the .dv files written before API 29 hold JPEG data too.
                OutputStream fos = new FileOutputStream(file);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                // The path is appended after the file is written, and the thumbnail is added after
                // that, so path order and thumbnail order match.
                imagePathArray.add(file.getPath());
                createPhotoImageView(originalBitmap);
                SharedPreferences.Editor ed = sPref.edit();
                // The paths are stored as a single comma-joined string, which the restore step in
                // onCreate splits on commas. A path that contains a comma would be split into two
                // broken entries.
                allImagePath = "";
                for (int i = 0; i < imagePathArray.size(); i++) {
                    allImagePath = allImagePath + ((i == 0) ? imagePathArray.get(i) : "," + imagePathArray.get(i));
                }
                ed.putString("imagePathArray", allImagePath);
                ed.putInt("imageCounter", imageCounter);
                ed.commit();
                // A successful add clears the first set's photo error.
                if (photosError != null) {
                    removeError(photosError);
                    photosError = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as createFileImage for the second set, with imageCount2, imageCounter2,
     * showAlert2, photosError2, the "step6.2_" file names and the keys ending in 2.
     */
    private void createFileImage2(Uri imageUri) {
        try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUri)) {
            if (imageCount2 > 9) {
                if (showAlert2) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.limit_max_photo_10)).setNeutralButton(getString(R.string.ok), null).show();
                    showAlert2 = false;
                }
            } else {
                ExifInterface ei = new ExifInterface(imageStream);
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
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                double width = originalBitmap.getWidth();
                double height = originalBitmap.getHeight();
                int preferredWidth = 1920;
                int preferredHeight = 1920;
                if (width > preferredWidth || height > preferredHeight) {
                    if (width < height) {
                        double ratio = width / height;
                        preferredWidth = (int) (preferredWidth * ratio);
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    } else if (width > height) {
                        double ratio = height / width;
                        preferredHeight = (int) (preferredHeight * ratio);
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    } else {
                        originalBitmap = scaleCenterCrop(originalBitmap, preferredHeight, preferredWidth);
                    }
                }
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(rotate);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rotateMatrix, true);
                File folder = getAppExternalFilesDir();
                File file;
                imageCounter2++;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File subDir = new File(folder, "/AdmissionApp");
                    if (!subDir.exists()) {
                        subDir.mkdirs();
                    }
                    file = new File(subDir, "step6.2_" + imageCounter2 + ".dv"); // создаем файл для jpg
                } else {
                    file = new File(folder, ".step6.2_" + imageCounter2 + ".jpg"); // создаем файл для jpg
                }
                OutputStream fos = new FileOutputStream(file);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                imagePathArray2.add(file.getPath());
                createPhotoImageView2(originalBitmap);
                SharedPreferences.Editor ed = sPref.edit();
                allImagePath2 = "";
                for (int i = 0; i < imagePathArray2.size(); i++) {
                    allImagePath2 = allImagePath2 + ((i == 0) ? imagePathArray2.get(i) : "," + imagePathArray2.get(i));
                }
                ed.putString("imagePathArray2", allImagePath2);
                ed.putInt("imageCounter2", imageCounter2);
                ed.commit();
                if (photosError2 != null) {
                    removeError(photosError2);
                    photosError2 = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds a thumbnail from a saved file during restore. The stream opened first only tests
     * that the file can be read, and getBitmap decodes it. Returns false on any IOException, a
     * missing file included, so the restore step drops that path.
     */
    private boolean GetFileImage(String imagePath) {
        Uri imageUri = Uri.fromFile(new File(imagePath));
        try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUri)) {
            Bitmap chosenImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            createPhotoImageView(chosenImage);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as GetFileImage for the second set.
     */
    private boolean GetFileImage2(String imagePath) {
        Uri imageUri = Uri.fromFile(new File(imagePath));
        try (InputStream imageStream = activity.getContentResolver().openInputStream(imageUri)) {
            Bitmap chosenImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            createPhotoImageView2(chosenImage);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends a thumbnail with a delete button to the first row and counts it; used both for new
     * photos and during restore.
     */
    private void createPhotoImageView(Bitmap originalBitmap) {
        LinearLayout linearLayout = findViewById(R.id.image_constraint_layout);

        // Sizes are converted from dp using the display density: at density 2, 140 and 105 dp give
        // 280 and 210 px, 5 dp gives 10 px and 10 dp gives 20 px.
        int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());

        int imageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int photoCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Cropped to the thumbnail size, then given corners rounded with a 10 dp radius.
        Bitmap croppedImage = scaleCenterCrop(originalBitmap, imageWidth, imageHeight);
        Bitmap result = getRoundedCornerBitmap(croppedImage, photoCornerRadius);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(result);
        imageView.setPadding(imageMargin, 0, imageMargin, 0);

        RelativeLayout rel_btn = new RelativeLayout(activity);
        // Added at the end of the row, matching the append order of imagePathArray that
        // imageDelete relies on.
        linearLayout.addView(rel_btn);
        // The width is imageHeight plus both margins and the height is imageWidth, so at density 2
        // the wrapper is 230 by 280 px.
        rel_btn.setLayoutParams(new LinearLayout.LayoutParams(imageHeight + imageMargin * 2, imageWidth));
        rel_btn.addView(imageView);

        ImageView imageViewDeleteButton = new ImageView(activity);
        imageViewDeleteButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_image_delete));
        // The delete icon sits at the top end corner, 5 dp down and 10 dp in from the right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = imageMargin;
        params.rightMargin = photoCornerRadius;
        imageViewDeleteButton.setLayoutParams(params);
        imageViewDeleteButton.setOnClickListener(imageDelete);

        rel_btn.addView(imageViewDeleteButton);
        // The tenth thumbnail hides the add tile; deleting one brings it back.
        imageCount++;

        if (imageCount >= 10) {
            addPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as createPhotoImageView for the second row, using dpToPx for sizes and imageDelete2 for
     * the delete icon.
     */
    private void createPhotoImageView2(Bitmap originalBitmap) {
        LinearLayout linearLayout = findViewById(R.id.image_constraint_layout_2);

        int imageWidth = dpToPx(140);
        int imageHeight = dpToPx(105);

        int imageMargin = dpToPx(5);
        int photoCornerRadius = dpToPx(10);
        Bitmap croppedImage = scaleCenterCrop(originalBitmap, imageWidth, imageHeight);
        Bitmap result = getRoundedCornerBitmap(croppedImage, photoCornerRadius);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(result);
        imageView.setPadding(imageMargin, 0, imageMargin, 0);

        RelativeLayout rel_btn = new RelativeLayout(activity);
        // The wrapper joins the row through post, so it appears on a later pass of the UI loop
        // while the count below rises at once; the rest of its setup happens before it is
        // attached.
        linearLayout.post(() -> {
            linearLayout.addView(rel_btn);
        });
        rel_btn.setLayoutParams(new LinearLayout.LayoutParams(imageHeight + imageMargin * 2, imageWidth));
        rel_btn.addView(imageView);

        ImageView imageViewDeleteButton = new ImageView(activity);
        imageViewDeleteButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_image_delete));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = imageMargin;
        params.rightMargin = photoCornerRadius;
        imageViewDeleteButton.setLayoutParams(params);
        imageViewDeleteButton.setOnClickListener(imageDelete2);

        rel_btn.addView(imageViewDeleteButton);
        // Ten thumbnails hide the second add tile.
        imageCount2++;

        if (imageCount2 >= 10) {
            addPhotoLayout2.setVisibility(View.GONE);
        }
    }


}
