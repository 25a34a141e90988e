/*
 * Drives a nine-step admission form and submits it. Each step row opens its own activity, and
 * finishing steps 1 through 8 with a returned Intent opens the next step. The nine
 * "stepN_validation" flags in the "PrefApplication" preferences set a check or error icon per step
 * and enable the send button only when all are true. Sending reads every step's preferences file
 * on a worker thread, builds one AbitRequestForEducationModel, counts the images and uploads each
 * with OkHttp. Each successful upload callback, on the UI thread, raises a shared counter and
 * attaches its FileInfo; when the counter equals the image count, the model is posted as JSON.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.BuildConfig;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background sendRequest thread, the OkHttp callbacks and the UI-thread handlers all share
 * these fields. imageCount is fully computed in sendRequest before the first upload starts, while
 * counter, progressStatus and failureShown change only inside Runnables posted with runOnUiThread.
 * Because each of those Runnables runs on the main thread, the counter comparison in each
 * saveImageForStep method sees a value that no other callback is changing at the same moment.
 */
public class ApplicationActivity extends AppCompatActivity {
    /**
     * Result of the latest getStatuses pass. It is true only when all nine "stepN_validation" keys
     * exist and every one holds true, and it decides whether the send button is enabled and which
     * drawable it shows.
     */
    private boolean validateAll = false;

    /**
     * The application context, used in getStatuses to load the check and error drawables for the
     * step icons.
     */
    private Context context;
    /**
     * This activity, kept so that OkHttp callbacks, Timer threads and the worker thread can post
     * UI work through runOnUiThread.
     */
    private Activity activity;

    /**
     * Starts disabled; only getStatuses enables it, after seeing every step flag set to true.
     */
    private Button buttonSendRequest;
    /**
     * Loading overlay, shown when sending starts and hidden when the final answer arrives or
     * sendFailed runs.
     */
    private ConstraintLayout loadLL;
    /**
     * Result panel. It keeps its default message on success; sendFailed replaces the text and
     * colour with the error string.
     */
    private ConstraintLayout requestSended;
    private ProgressBar progressBar;
    private TextView requestMessage;

    /**
     * Assigned in sendRequest before any upload is started, so every upload callback finds the
     * section list it appends to.
     */
    private AbitRequestForEducationModel finalRequest;
    /**
     * Number of uploads whose answer parsed into a FileInfo. Each saveImageForStep method compares
     * it with imageCount to decide whether to send the final request.
     */
    private Integer counter = 0;
    /**
     * Total number of images sendRequest will upload. It is summed from every step's stored paths
     * before the upload loops begin.
     */
    private Integer imageCount = 0;
    /**
     * Grows by one per successful upload and by one more when the final post starts, which matches
     * the imageCount + 1 maximum set at the end of sendRequest.
     */
    private int progressStatus = 0;
    /**
     * Set by the first failure, so later failing uploads neither change the panel again nor
     * schedule a second return timer.
     */
    private boolean failureShown = false;

    /**
     * Chains the steps. A step opened with request code N that returns any result Intent opens
     * step N + 1 with request code N + 1, so finishing step 3 with data opens step 4 under code 4.
     * Code 9, unknown codes and a null Intent open nothing further, and the user lands back on the
     * step list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode and whether data is present are tested here. resultCode is not checked,
        // so a returned Intent of any result code advances the chain.
        switch (requestCode){
            case 1:
                if (data != null){
                    Intent step2Intent = new Intent(this, Step2_ApplicationActivity.class);
                    startActivityForResult(step2Intent, requestCode + 1);
                }
                break;
            case 2:
                if (data != null){
                    Intent step3Intent = new Intent(this, Step3_ApplicationActivity.class);
                    startActivityForResult(step3Intent, requestCode + 1);
                }
                break;
            case 3:
                if (data != null){
                    Intent step4Intent = new Intent(this, Step4_ApplicationActivity.class);
                    startActivityForResult(step4Intent, requestCode + 1);
                }
                break;
            case 4:
                if (data != null){
                    Intent step5Intent = new Intent(this, Step5_ApplicationActivity.class);
                    startActivityForResult(step5Intent, requestCode + 1);
                }
                break;
            case 5:
                if (data != null){
                    Intent step6Intent = new Intent(this, Step6_ApplicationActivity.class);
                    startActivityForResult(step6Intent, requestCode + 1);
                }
                break;
            case 6:
                if (data != null){
                    Intent step7Intent = new Intent(this, Step7_ApplicationActivity.class);
                    startActivityForResult(step7Intent, requestCode + 1);
                }
                break;
            case 7:
                if (data != null){
                    Intent step8Intent = new Intent(this, Step8_ApplicationActivity.class);
                    startActivityForResult(step8Intent, requestCode + 1);
                }
                break;
            case 8:
                if (data != null){
                    Intent step9Intent = new Intent(this, Step9_ApplicationActivity.class);
                    startActivityForResult(step9Intent, requestCode + 1);
                }
                break;
        }
        // Runs for every returned step, including step 9 and steps that return no data, so icons
        // and the send button reflect the flags the step activities just stored.
        getStatuses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);

        // The nine step rows. Each click opens its step activity with the step's own number as the
        // request code, which onActivityResult uses to choose the following step.
        final RelativeLayout rlStep1 = findViewById(R.id.step_1_button);
        final RelativeLayout rlStep2 = findViewById(R.id.step_2_button);
        final RelativeLayout rlStep3 = findViewById(R.id.step_3_button);
        final RelativeLayout rlStep4 = findViewById(R.id.step_4_button);
        final RelativeLayout rlStep5 = findViewById(R.id.step_5_button);
        final RelativeLayout rlStep6 = findViewById(R.id.step_6_button);
        final RelativeLayout rlStep7 = findViewById(R.id.step_7_button);
        final RelativeLayout rlStep8 = findViewById(R.id.step_8_button);
        final RelativeLayout rlStep9 = findViewById(R.id.step_9_button);

        context = getApplicationContext();
        activity = this;

        buttonSendRequest = findViewById(R.id.buttonSendRequest);
        buttonSendRequest.setEnabled(false);

        loadLL = findViewById(R.id.load_layout);
        // Hidden until the send button is pressed while a connection is available.
        loadLL.setVisibility(View.GONE);

        progressBar = findViewById(R.id.horizontal_progress_bar);
        // Temporary maximum. sendRequest replaces it with imageCount + 1 once it knows how many
        // images will be uploaded.
        progressBar.setMax(100);

        requestSended = findViewById(R.id.request_sendenCL);
        requestMessage = findViewById(R.id.request_send_message);

        // Calling run() rather than start() executes this Runnable synchronously on the UI thread.
        // getStatuses and the listener registrations therefore touch views from the thread that
        // owns them, and all of it finishes before onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // First status pass. It sets the icons from the stored flags and enables or
                // disables the send button before the user can press it.
                getStatuses();

                rlStep1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step1Intent = new Intent(ApplicationActivity.this, Step1_ApplicationActivity.class);
                        startActivityForResult(step1Intent, 1);
                    }
                });

                rlStep2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step2Intent = new Intent(ApplicationActivity.this, Step2_ApplicationActivity.class);
                        startActivityForResult(step2Intent, 2);
                    }
                });

                rlStep3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step3Intent = new Intent(ApplicationActivity.this, Step3_ApplicationActivity.class);
                        startActivityForResult(step3Intent, 3);
                    }
                });

                rlStep4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step4Intent = new Intent(ApplicationActivity.this, Step4_ApplicationActivity.class);
                        startActivityForResult(step4Intent, 4);
                    }
                });

                rlStep5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step5Intent = new Intent(ApplicationActivity.this, Step5_ApplicationActivity.class);
                        startActivityForResult(step5Intent, 5);
                    }
                });

                rlStep6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step6Intent = new Intent(ApplicationActivity.this, Step6_ApplicationActivity.class);
                        startActivityForResult(step6Intent, 6);
                    }
                });

                rlStep7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step7Intent = new Intent(ApplicationActivity.this, Step7_ApplicationActivity.class);
                        startActivityForResult(step7Intent, 7);
                    }
                });

                rlStep8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step8Intent = new Intent(ApplicationActivity.this, Step8_ApplicationActivity.class);
                        startActivityForResult(step8Intent, 8);
                    }
                });

                rlStep9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent step9Intent = new Intent(ApplicationActivity.this, Step9_ApplicationActivity.class);
                        startActivityForResult(step9Intent, 9);
                    }
                });
            }
        }).run();

        // Sending goes ahead only when Step.haveInternet reports a connection; without one, the
        // click has no visible effect.
        buttonSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Step.haveInternet(activity)) {
                    loadLL.setVisibility(View.VISIBLE);
                    // sendRequest reads preferences and builds the model on this worker thread,
                    // keeping disk reads and JSON parsing off the UI thread. An exception thrown
                    // while building, such as a non-numeric step 3 ending year, is only printed
                    // here, and nothing further runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendRequest();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Folds the nine "stepN_validation" flags into validateAll with AND. A missing key forces
     * validateAll to false and leaves that step's icon unchanged. A present key sets a check icon
     * for true and an error icon for false. For example, steps 1 to 8 true and step 9 false give
     * check icons on steps 1 to 8, an error icon on step 9 and a disabled button.
     */
    private void getStatuses(){
        SharedPreferences preferencesApplication = getSharedPreferences("PrefApplication", Context.MODE_PRIVATE);
        ImageView step1ImageView = findViewById(R.id.step_1_icon);
        ImageView step2ImageView = findViewById(R.id.step_2_icon);
        ImageView step3ImageView = findViewById(R.id.step_3_icon);
        ImageView step4ImageView = findViewById(R.id.step_4_icon);
        ImageView step5ImageView = findViewById(R.id.step_5_icon);
        ImageView step6ImageView = findViewById(R.id.step_6_icon);
        ImageView step7ImageView = findViewById(R.id.step_7_icon);
        ImageView step8ImageView = findViewById(R.id.step_8_icon);
        ImageView step9ImageView = findViewById(R.id.step_9_icon);

        // Step 1 starts the fold by assigning validateAll outright instead of AND-ing it, so the
        // previous pass's result never carries into this one.
        if (preferencesApplication.contains("step1_validation")) {
            validateAll = preferencesApplication.getBoolean("step1_validation", false);

            if (validateAll) step1ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            else step1ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
        }
        else validateAll = false;

        if (preferencesApplication.contains("step2_validation")) {
            Boolean step2Validation = preferencesApplication.getBoolean("step2_validation", false);

            if (step2Validation) {
                // AND with true keeps whatever the earlier steps produced, and AND with false
                // below clears it. Either way the icon is still updated for this step.
                validateAll = validateAll && true;
                step2ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step2ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step3_validation")) {
            Boolean step3Validation = preferencesApplication.getBoolean("step3_validation", false);

            if (step3Validation) {
                validateAll = validateAll && true;
                step3ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step3ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step4_validation")) {
            Boolean step4Validation = preferencesApplication.getBoolean("step4_validation", false);

            if (step4Validation) {
                validateAll = validateAll && true;
                step4ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step4ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step5_validation")) {
            Boolean step5Validation = preferencesApplication.getBoolean("step5_validation", false);

            if (step5Validation) {
                validateAll = validateAll && true;
                step5ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step5ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step6_validation")) {
            Boolean step6Validation = preferencesApplication.getBoolean("step6_validation", false);

            if (step6Validation) {
                validateAll = validateAll && true;
                step6ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step6ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step7_validation")) {
            Boolean step7Validation = preferencesApplication.getBoolean("step7_validation", false);

            if (step7Validation) {
                validateAll = validateAll && true;
                step7ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step7ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step8_validation")) {
            Boolean step8Validation = preferencesApplication.getBoolean("step8_validation", false);

            if (step8Validation) {
                validateAll = validateAll && true;
                step8ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step8ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;

        if (preferencesApplication.contains("step9_validation")) {
            Boolean step9Validation = preferencesApplication.getBoolean("step9_validation", false);

            if (step9Validation) {
                validateAll = validateAll && true;
                step9ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_24));
            }
            else{
                validateAll = validateAll && false;
                step9ImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_error_outline_24));
            }
        }
        else validateAll = false;


        // The enabled state and the drawable change together, so the button's look always matches
        // whether it accepts clicks.
        if (validateAll){
            buttonSendRequest.setEnabled(true);
            buttonSendRequest.setBackground(getDrawable(R.drawable.access_button));
        }
        else{
            buttonSendRequest.setEnabled(false);
            buttonSendRequest.setBackground(getDrawable(R.drawable.disable_button));
        }
    }

    /**
     * Empties the status file and all nine step files. commit writes synchronously, so the data is
     * gone when this returns. It is called only from the Timer scheduled after the server answers
     * with success.
     */
    private void clearPreferences(){
        getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep1", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep2", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep3", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep4", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep5", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep6", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep7", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep8", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PrefStep9", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Back opens MainActivity with a new startActivity. super is not called, so this activity is
     * not finished here. The two-second timers in sendToServer and sendFailed use this same method
     * to leave the result panel.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Fills each section of the model from its step's preferences file; missing ints default to 0,
     * strings to "" and booleans to false. Image paths are counted into imageCount, the model is
     * stored in finalRequest, then one upload is started per counted path. The final post is made
     * later, by whichever upload callback brings counter up to imageCount.
     */
    private void sendRequest(){
        Step1Info step1Object = new Step1Info();
        step1Object.Birthplace = new BirthAddress();

        SharedPreferences prefStep1 = getSharedPreferences("PrefStep1", Context.MODE_PRIVATE);
        step1Object.Surname = prefStep1.getString("surname", "");
        step1Object.Name = prefStep1.getString("name", "");
        step1Object.Lastname = prefStep1.getString("patronymic", "");

        // An isMale value of 1 gives "m". Both 0, which is also the default when the key is
        // absent, and any other value give "w".
        if (prefStep1.getInt("isMale", 0) != 0) {
            if (prefStep1.getInt("isMale", 0) == 1) step1Object.Sex = "m";
            else step1Object.Sex = "w";
        }
        else step1Object.Sex = "w";

        // Dates are stored as dd.MM.yyyy and sent as yyyy.MM.dd, so "05.03.2001" becomes
        // "2001.03.05". A ParseException is printed and leaves BirthDate unset. The step 2 and
        // step 3 issue dates below follow the same pattern.
        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            Calendar dateCalendar = Calendar.getInstance();
            Date date = format.parse(prefStep1.getString("dateOfBirth", null));
            dateCalendar.setTime(date);
            format = new SimpleDateFormat("yyyy.MM.dd");
            step1Object.BirthDate = format.format(dateCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The stored "regionId"/"regionName" pair fills StateId/StateName, and
        // "districtId"/"districtName" fills RegionId/RegionName; absent ids become 0 and absent
        // names "".
        step1Object.Birthplace.CountryId = prefStep1.getInt("countryId", 0);
        step1Object.Birthplace.CountryName = prefStep1.getString("countryName", "");
        step1Object.Birthplace.StateId = prefStep1.getInt("regionId", 0);
        step1Object.Birthplace.StateName = prefStep1.getString("regionName", "");
        step1Object.Birthplace.RegionId = prefStep1.getInt("districtId", 0);
        step1Object.Birthplace.RegionName = prefStep1.getString("districtName", "");
        step1Object.Birthplace.CityId = prefStep1.getInt("cityId", 0);
        step1Object.Birthplace.CityName = prefStep1.getString("cityName", "");

        // Every UploadedFilesArray starts empty here, and FileInfo entries arrive later from the
        // upload callbacks.
        step1Object.UploadedFilesArray = new ArrayList<>();
        String imagePath = prefStep1.getString("imagePath", "");
        // Step 1 holds at most one photo, so a non-empty stored path adds exactly one to
        // imageCount.
        if (!imagePath.equals("")) imageCount ++;

        Step2Info step2Object = new Step2Info();

        SharedPreferences prefStep2 = getSharedPreferences("PrefStep2", Context.MODE_PRIVATE);

        step2Object.CitizenshipId = prefStep2.getInt("citizenshipId", 0);
        step2Object.DocTypeId = prefStep2.getInt("docTypeId", 0);
        step2Object.AbitDocSerial = prefStep2.getString("serial", "");
        step2Object.AbitDocNumber = prefStep2.getString("number", "");
        step2Object.AbitDocIssuedBy = prefStep2.getString("whoIssued", "");
        step2Object.AbitDocIssuedDepartmentCode = prefStep2.getString("departmentCode", "");

        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            Calendar dateCalendar = Calendar.getInstance();
            Date date = format.parse(prefStep2.getString("issuedDate", null));
            dateCalendar.setTime(date);
            format = new SimpleDateFormat("yyyy.MM.dd");
            step2Object.AbitDocIssuedWhen = format.format(dateCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        step2Object.UploadedFilesArray = new ArrayList<>();
        // Paths are stored as one comma-separated string, so "a.jpg,b.jpg" splits into two entries
        // and adds 2. An absent or empty value splits into a single "" entry, which the
        // first-element test rejects, so nothing is counted.
        String[] imagePathArray = prefStep2.getString("imagePathArray", "").split(",");
        if (!Objects.equals(imagePathArray[0], "")) imageCount += imagePathArray.length;

        Step3Info step3Object = new Step3Info();

        SharedPreferences prefStep3 = getSharedPreferences("PrefStep3", Context.MODE_PRIVATE);

        step3Object.EduDocTypeId = prefStep3.getInt("docTypeId", 0);
        step3Object.EduDocSerial = prefStep3.getString("serial", "");
        step3Object.EduDocNumber = prefStep3.getString("number", "");
        step3Object.EduDocIssuedBy = prefStep3.getString("whoIssued", "");

        try {
            DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            Calendar dateCalendar = Calendar.getInstance();
            Date date = format.parse(prefStep3.getString("issuedDate", null));
            dateCalendar.setTime(date);
            format = new SimpleDateFormat("yyyy.MM.dd");
            step3Object.EduDocIssuedWhen = format.format(dateCalendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The ending year is stored as text, trimmed and parsed, so " 2019 " becomes 2019. An
        // empty or non-numeric value throws NumberFormatException out of sendRequest before any
        // upload starts.
        step3Object.EduDocEndingYear = Integer.parseInt(prefStep3.getString("edDateEnd", "").trim());
        step3Object.UploadedFilesArray = new ArrayList<>();
        String[] imagePathArray3 = prefStep3.getString("imagePathArray", "").split(",");
        if (!Objects.equals(imagePathArray3[0], "")) imageCount += imagePathArray3.length;

        ArrayList<Step4Info> requestsForEducation = new ArrayList<>();
        SharedPreferences prefStep4 = getSharedPreferences("PrefStep4", Context.MODE_PRIVATE);

        // "objects" holds a JSON list of SelectedSpecialty. The anonymous TypeToken subclass
        // supplies the list's generic element type to Gson, because that type is erased at
        // runtime.
        String choseSpecialities = prefStep4.getString("objects", null);
        String[] imagePathArray4_1 = new String[0];
        String[] imagePathArray4_2 = new String[0];
        if ( choseSpecialities != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(choseSpecialities);
            Gson gson = new Gson();
            ArrayList<SelectedSpecialty> selectedObjects = gson.fromJson(choseSpecialities, new TypeToken<List<SelectedSpecialty>>() {}.getType());
            if (selectedObjects.size() != 0) {
                for (SelectedSpecialty selectedSpecialty: selectedObjects) {
                    Step4Info infoObject = new Step4Info();

                    // The special-right flag and its document type come from step 4's own keys, so
                    // every Step4Info gets the same two values. Only the city, campaign,
                    // condition, level, finance basis, education form and the specialty/profile
                    // pair differ from one selection to the next.
                    infoObject.HasSpecialRights = prefStep4.getBoolean("advantiveRight",false);
                    infoObject.DocumentTypeId = prefStep4.getInt("advantiveRightId", 0);
                    infoObject.City = selectedSpecialty.specialty.city.Name;
                    infoObject.CityId = selectedSpecialty.specialty.city.Id;
                    infoObject.SelectedCampaignId = selectedSpecialty.specialty.company.Id;
                    infoObject.ConditionOfParticipationId = selectedSpecialty.condition.Id;
                    infoObject.EducationLevelId = selectedSpecialty.specialty.level.Id;
                    infoObject.FinanceBasisId = selectedSpecialty.specialty.finance.Id;
                    infoObject.EducationFormId = selectedSpecialty.specialty.educationForm.Id;

                    ArrayList<SpecialtyInfo> ids = new ArrayList<>();

                    // Each request carries a one-element SpecialtyIds list, built from the inner
                    // specialty id and the profile id.
                    SpecialtyInfo specialtyInfo = new SpecialtyInfo(selectedSpecialty.specialty.specialty.Id, selectedSpecialty.specialty.profile.Id);
                    ids.add(specialtyInfo);

                    infoObject.SpecialtyIds = ids;

                    infoObject.SrUploadedFilesArray = new ArrayList<>();

                    infoObject.UploadedFilesArray = new ArrayList<>();

                    requestsForEducation.add(infoObject);
                }
                // Both step 4 photo sets are counted here, inside the branch for a non-empty
                // selection. "imagePathArray" files later go to every request's
                // UploadedFilesArray, and "imagePathArray2" files to every SrUploadedFilesArray.
                imagePathArray4_1 = prefStep4.getString("imagePathArray", "").split(",");
                if (!Objects.equals(imagePathArray4_1[0], "")) imageCount += imagePathArray4_1.length;

                imagePathArray4_2 = prefStep4.getString("imagePathArray2", "").split(",");
                if (!Objects.equals(imagePathArray4_2[0], "")) imageCount += imagePathArray4_2.length;
            }
        }

        // Step 5: each stored ExamResult becomes one Step5Info carrying the subject id and the
        // score. An absent "selectedExams" key leaves the list empty.
        ArrayList<Step5Info> egeResults = new ArrayList<>();
        SharedPreferences prefStep5 = getSharedPreferences("PrefStep5", Context.MODE_PRIVATE);

        String choseResults = prefStep5.getString("selectedExams", null);
        if ( choseResults != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(choseResults);
            Gson gson = new Gson();
            ArrayList<ExamResult> selectedResults = gson.fromJson(choseResults, new TypeToken<List<ExamResult>>() {}.getType());
            for (ExamResult selectedResult: selectedResults) {
                Step5Info infoObject = new Step5Info();

                infoObject.DisciplineId = selectedResult.Subject.Id;
                infoObject.Mark = selectedResult.Score;

                egeResults.add(infoObject);
            }
        }

        // Each "choseExams" entry becomes an AbitSelectiveDisciplinesForEge. KodD takes the
        // selected discipline's id and KodGod takes the entry's own Id.
        ArrayList<AbitSelectiveDisciplinesForEge> selectiveDisciplinesForEge = new ArrayList<>();

        String choseExams = prefStep5.getString("choseExams", null);
        if ( choseExams != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(choseExams);
            Gson gson = new Gson();
            ArrayList<ChoseExamObject> selectedExams = gson.fromJson(choseExams, new TypeToken<List<ChoseExamObject>>() {}.getType());
            for (ChoseExamObject selectedExam: selectedExams) {
                AbitSelectiveDisciplinesForEge ege = new AbitSelectiveDisciplinesForEge();

                ege.KodD = selectedExam.SelectedDis.Id;
                ege.KodGod = selectedExam.Id;

                selectiveDisciplinesForEge.add(ege);
            }
        }

        Step6Info step6Object = new Step6Info();

        SharedPreferences prefStep6 = getSharedPreferences("PrefStep6", Context.MODE_PRIVATE);

        // Step 6 flags and ids; absent keys give false and 0.
        step6Object.NeedExamination = prefStep6.getBoolean("entranceTestsRight", false);
        step6Object.ExamsLanguageId = prefStep6.getInt("languageId", 0);
        step6Object.NeedSpecialConditions = prefStep6.getBoolean("specialCondition", false);
        step6Object.ReasonId = prefStep6.getInt("reasonId", 0);

        // Both step 6 discipline lists are built the same way. Each stored StandartObject id
        // becomes a SpecialConditionDiscipline with false as its second argument, and an absent
        // key gives an empty list.
        ArrayList<SpecialConditionDiscipline> disciplinesForExam = new ArrayList<>();

        String disciplineObjects = prefStep6.getString("selectedDiscipline", null);

        if ( disciplineObjects != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(disciplineObjects);
            Gson gson = new Gson();
            ArrayList<StandartObject> selectedDisciplines = gson.fromJson(disciplineObjects, new TypeToken<List<StandartObject>>() {}.getType());
            for (StandartObject selectedDiscipline: selectedDisciplines) {
                SpecialConditionDiscipline discipline = new SpecialConditionDiscipline(selectedDiscipline.Id, false);
                disciplinesForExam.add(discipline);
            }
        }

        step6Object.DisciplinesForExam = disciplinesForExam;

        ArrayList<SpecialConditionDiscipline> specialConditionsDisciplines = new ArrayList<>();

        String specialConditionDisciplineObjects = prefStep6.getString("selectedSpecialConditionDiscipline", null);

        if ( specialConditionDisciplineObjects != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(specialConditionDisciplineObjects);
            Gson gson = new Gson();
            ArrayList<StandartObject> selectedSpecialConditionDisciplines = gson.fromJson(specialConditionDisciplineObjects, new TypeToken<List<StandartObject>>() {}.getType());
            for (StandartObject selectedSpecialConditionDiscipline: selectedSpecialConditionDisciplines) {
                SpecialConditionDiscipline discipline = new SpecialConditionDiscipline(selectedSpecialConditionDiscipline.Id, false);
                specialConditionsDisciplines.add(discipline);
            }
        }

        step6Object.SpecialConditionsDisciplines = specialConditionsDisciplines;
        // The single list that saveImageForStep6 fills with both photo sets counted below.
        step6Object.UploadedFilesArray = new ArrayList<>();
        // Step 6 keeps two photo sets, "imagePathArray" and "imagePathArray2"; each is counted
        // when its own array is not empty.
        String[] imagePathArray6_1 = prefStep6.getString("imagePathArray", "").split(",");
        if (!Objects.equals(imagePathArray6_1[0], "")) imageCount += imagePathArray6_1.length;

        String[] imagePathArray6_2 = prefStep6.getString("imagePathArray2", "").split(",");
        if (!Objects.equals(imagePathArray6_2[0], "")) imageCount += imagePathArray6_2.length;

        // Step 7: imagePathList receives one path list per achievement, in the same order as the
        // achievements list. The position passed to sendImage2 later therefore picks the matching
        // Step7Info.
        ArrayList<Step7Info> achievements = new ArrayList<>();
        SharedPreferences prefStep7 = getSharedPreferences("PrefStep7", Context.MODE_PRIVATE);

        String achievementsString = prefStep7.getString("achievements", null);
        ArrayList<ArrayList<String>> imagePathList = new ArrayList<>();
        if ( achievementsString != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(achievementsString);
            Gson gson = new Gson();
            ArrayList<AchievementResult> selectedAchievements = gson.fromJson(achievementsString, new TypeToken<List<AchievementResult>>() {}.getType());
            for (AchievementResult selectedAchievement: selectedAchievements) {
                Step7Info achievement = new Step7Info();
                achievement.AchievementId = selectedAchievement.achievement.Id;
                achievement.UploadedFilesArray = new ArrayList<>();
                // The paths are copied so each achievement's list can be walked independently.
                // Every path counts, and an achievement with no images adds 0.
                ArrayList<String> imagePathArray7 = new ArrayList<>(selectedAchievement.imagePathArray);
                imagePathList.add(imagePathArray7);
                imageCount += imagePathArray7.size();

                achievements.add(achievement);
            }
        }

        Step8Info step8Info = new Step8Info();

        SharedPreferences prefStep8 = getSharedPreferences("PrefStep8", Context.MODE_PRIVATE);

        step8Info.DormitoryRequest = prefStep8.getBoolean("dormitory", false);
        step8Info.Email = prefStep8.getString("email", "");
        step8Info.PlaceOfWork = prefStep8.getString("workPlace", "");

        // The registration address is read from the "...Reg..." keys and the factual address from
        // the unsuffixed keys. Both are sent even when IsFactAddressSameToRegAddress is true.
        step8Info.RegAddress = new Address();
        step8Info.RegAddress.CountryId = prefStep8.getInt("countryRegId", 0);
        step8Info.RegAddress.CountryName = prefStep8.getString("countryRegName", "");
        step8Info.RegAddress.StateId = prefStep8.getInt("regionRegId", 0);
        step8Info.RegAddress.StateName = prefStep8.getString("regionRegName", "");
        step8Info.RegAddress.RegionId = prefStep8.getInt("districtRegId", 0);
        step8Info.RegAddress.RegionName = prefStep8.getString("districtRegName", "");
        step8Info.RegAddress.CityId = prefStep8.getInt("cityRegId", 0);
        step8Info.RegAddress.CityName = prefStep8.getString("cityRegName", "");
        step8Info.RegAddress.StreetId = prefStep8.getInt("streetRegId", 0);
        step8Info.RegAddress.StreetName = prefStep8.getString("streetRegName", "");
        step8Info.RegAddress.HouseNumberId = prefStep8.getInt("houseRegId", 0);
        step8Info.RegAddress.HouseNumberName = prefStep8.getString("houseRegName", "");
        step8Info.RegAddress.FlatId = prefStep8.getInt("apartmentRegId", 0);
        step8Info.RegAddress.FlatName = prefStep8.getString("apartmentRegName", "");

        step8Info.IsFactAddressSameToRegAddress = prefStep8.getBoolean("addressMatches", false);

        step8Info.FactAddress = new Address();
        step8Info.FactAddress.CountryId = prefStep8.getInt("countryId", 0);
        step8Info.FactAddress.CountryName = prefStep8.getString("countryName", "");
        step8Info.FactAddress.StateId = prefStep8.getInt("regionId", 0);
        step8Info.FactAddress.StateName = prefStep8.getString("regionName", "");
        step8Info.FactAddress.RegionId = prefStep8.getInt("districtId", 0);
        step8Info.FactAddress.RegionName = prefStep8.getString("districtName", "");
        step8Info.FactAddress.CityId = prefStep8.getInt("cityId", 0);
        step8Info.FactAddress.CityName = prefStep8.getString("cityName", "");
        step8Info.FactAddress.StreetId = prefStep8.getInt("streetId", 0);
        step8Info.FactAddress.StreetName = prefStep8.getString("streetName", "");
        step8Info.FactAddress.HouseNumberId = prefStep8.getInt("houseId", 0);
        step8Info.FactAddress.HouseNumberName = prefStep8.getString("houseName", "");
        step8Info.FactAddress.FlatId = prefStep8.getInt("apartmentId", 0);
        step8Info.FactAddress.FlatName = prefStep8.getString("apartmentName", "");

        step8Info.LanguageId = prefStep8.getInt("foreignLanguageId", 0);
        step8Info.NationaltyId = prefStep8.getInt("nationalityId", 0);
        step8Info.PhoneNumbers = new ArrayList<>();

        // Stays empty when no "comments" key exists.
        ArrayList<String> commentsArray = new ArrayList<>();

        String comments = prefStep8.getString("comments", null);

        if ( comments != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(comments);
            Gson gson = new Gson();
            commentsArray = gson.fromJson(comments, new TypeToken<List<String>>() {}.getType());
        }

        String phones = prefStep8.getString("phones", null);

        if ( phones != null){
            JsonArray resultArray = new JsonArray();
            resultArray.add(phones);
            Gson gson = new Gson();
            final ArrayList<String> phonesArray = gson.fromJson(phones, new TypeToken<List<String>>() {}.getType());
            int i = 0;
            // Phones and comments are paired by position, so phone i gets comment i. "comments"
            // must therefore hold at least as many entries as "phones"; otherwise get(i) throws
            // IndexOutOfBoundsException out of sendRequest before any upload starts.
            for (String phone : phonesArray) {
                PhoneNumber phoneNumber = new PhoneNumber(phone, commentsArray.get(i));
                i++;

                step8Info.PhoneNumbers.add(phoneNumber);
            }
        }

        // Snils is read from the step 2 file, not from step 8's.
        step8Info.Snils = prefStep2.getString("snils", "");

        SharedPreferences prefStep9 = getSharedPreferences("PrefStep9", Context.MODE_PRIVATE);
        // Step 9's single photo path. Its upload lands in finalRequest.FinalFilesArray through
        // saveImageForStep9.
        String imageString = prefStep9.getString("imagePath", "");
        // The step 9 image counts only when its stored path is non-empty (a deleted photo
        // removes the key).
        if (!imageString.equals("")) imageCount ++;

        // All sections are attached before the first upload is started, so no callback can find a
        // missing list.
        finalRequest = new AbitRequestForEducationModel();
        finalRequest.AbitCommonInfo = step1Object;
        finalRequest.AbitDocument = step2Object;
        finalRequest.AbitEduDocument = step3Object;
        finalRequest.AbitRequestsForEducation = requestsForEducation;
        finalRequest.AbitEgeList = egeResults;
        finalRequest.AbitExamination = step6Object;
        finalRequest.AbitArchievements = achievements;
        finalRequest.AdditionalInfo = step8Info;
        finalRequest.FinalFilesArray = new ArrayList<>();
        finalRequest.SelectiveDisciplinesForEge = selectiveDisciplinesForEge;
        // Client identification: "Android ", then the version name, the version code in
        // parentheses, "SdkVersion: " and the device's API level.
        finalRequest.From = "Android " + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ") SdkVersion: " + Build.VERSION.SDK_INT;

        // Every upload is asynchronous. Its callback appends the returned FileInfo to the matching
        // section and, when counter reaches imageCount, posts the whole request.
        // The step 1 and step 9 photos are uploaded only when counted above.
        if (!imagePath.equals("")) sendImage(imagePath, (fileInfo) -> saveImageForStep1(fileInfo));

        // Each upload loop repeats the test used when counting, so the uploads started match what
        // was added to imageCount and counter can reach it exactly.
        if (!Objects.equals(imagePathArray[0], ""))
        for (String path : imagePathArray) sendImage(path, (fileInfo) -> saveImageForStep2(fileInfo));

        if (!Objects.equals(imagePathArray3[0], ""))
        for (String path : imagePathArray3) sendImage(path, (fileInfo) -> saveImageForStep3(fileInfo));

        if (!Objects.equals(imagePathArray4_1[0], ""))
        for (String path : imagePathArray4_1) sendImage(path, (fileInfo) -> saveImageForStep41(fileInfo));
        if (!Objects.equals(imagePathArray4_2[0], ""))
        for (String path : imagePathArray4_2) sendImage(path, (fileInfo) -> saveImageForStep42(fileInfo));
        if (!Objects.equals(imagePathArray6_1[0], "")){
        for (String path : imagePathArray6_1) sendImage(path, (fileInfo) -> saveImageForStep6(fileInfo));
        }
        if (!Objects.equals(imagePathArray6_2[0], ""))
        for (String path : imagePathArray6_2) sendImage(path, (fileInfo) -> saveImageForStep6(fileInfo));

        // Step 7 uploads go through sendImage2 so the achievement's position travels with each
        // path. Every image of the first achievement is sent with 0, the second's with 1, and so
        // on.
        if (imagePathList.size() != 0) {
            int i = 0;
            for (ArrayList<String> imagePathArr: imagePathList) {
                Iterator<String> itr = imagePathArr.iterator();
                while(itr.hasNext()) {
                    sendImage2(itr.next(), (fileInfo, value) -> saveImageForStep7(fileInfo, value), i);
                }
                i++;
            }
        }

        if (!imageString.equals("")) sendImage(imageString, (fileInfo) -> saveImageForStep9(fileInfo));

        // One tick per upload plus one for the final post, so 3 images give a maximum of 4.
        progressBar.setMax(imageCount + 1);
    }

    // The request is sent once every counted image has been uploaded
    private void saveImageForStep1(FileInfo imageInfo){
        // Runs on the UI thread right after counter was incremented for this upload. Counter only
        // grows, so the equality holds in at most one callback: the one that completes the last
        // counted upload.
        finalRequest.AbitCommonInfo.UploadedFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * Step 2 files go to AbitDocument and follow the same last-upload rule as every
     * saveImageForStep method.
     */
    private void saveImageForStep2(FileInfo imageInfo){
        finalRequest.AbitDocument.UploadedFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * Step 3 files go to AbitEduDocument.
     */
    private void saveImageForStep3(FileInfo imageInfo){
        finalRequest.AbitEduDocument.UploadedFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * The same FileInfo is added to every Step4Info. With two education requests and three photos
     * in the first set, each request lists all three files.
     */
    private void saveImageForStep41(FileInfo imageInfo){
        for (Step4Info step4Info: finalRequest.AbitRequestsForEducation) {
            step4Info.UploadedFilesArray.add(imageInfo);
        }
        if (counter == imageCount)
            sendToServer();
    }

    /**
     * The second step 4 photo set goes to every request's SrUploadedFilesArray instead.
     */
    private void saveImageForStep42(FileInfo imageInfo){
        for (Step4Info step4Info: finalRequest.AbitRequestsForEducation) {
            step4Info.SrUploadedFilesArray.add(imageInfo);
        }
        if (counter == imageCount)
            sendToServer();
    }

    /**
     * Shared by both step 6 photo sets, so their files end up mixed in one list, in the order
     * their answers arrive.
     */
    private void saveImageForStep6(FileInfo imageInfo){
        finalRequest.AbitExamination.UploadedFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * i is the achievement position assigned in sendRequest. It is valid because achievements and
     * imagePathList were filled in the same order.
     */
    private void saveImageForStep7(FileInfo imageInfo, Integer i){
        finalRequest.AbitArchievements.get(i).UploadedFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * Step 9's file goes to the model's top-level FinalFilesArray rather than to a section.
     */
    private void saveImageForStep9(FileInfo imageInfo){
        finalRequest.FinalFilesArray.add(imageInfo);

        if (counter == imageCount)
            sendToServer();
    }

    /**
     * Called on the UI thread once per successful upload, and once more by sendToServer for the
     * final post.
     */
    private void setProgress(){
        progressStatus = progressStatus + 1;
        progressBar.setProgress(progressStatus);
    }

    /**
     * The request is serialised at call time, so every FileInfo must already be attached. The
     * success or error screen follows the server's answer; a network failure or an error status
     * shows the error screen through sendFailed.
     */
    private void sendToServer(){
        final String jsonInString = new Gson().toJson(finalRequest);

        // This last tick brings progressStatus to imageCount + 1, which fills the bar.
        setProgress();

        // enqueue hands the request to OkHttp's own threads, so this UI-thread Runnable only
        // builds the call and returns without waiting for the network.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(jsonInString, JSON);
                Request request = new Request.Builder()
                        .url("https://portal.example/admission/sendrequest")
                        .post(body)
                        .tag("sendRequest")
                        .build();

                // OkHttp calls these methods on a background thread, so view changes inside them
                // are posted back with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        sendFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            // A response body can be read only once; it is turned into a string
                            // here, and the parsing happens on the UI thread.
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A body that is not JSON throws JSONException, which is
                                        // only printed, so the loading overlay stays on screen.
                                        JSONObject object = new JSONObject(myResponse);
                                        loadLL.setVisibility(View.GONE);
                                        // The result panel appears before the success check. On
                                        // success it keeps its default message; otherwise
                                        // sendFailed replaces the message.
                                        requestSended.setVisibility(View.VISIBLE);

                                        // A missing "success" key throws JSONException after the
                                        // panel is already shown, and in that case no return timer
                                        // is scheduled.
                                        if (object.getString("success").equals("true")){
                                            // After 2000 ms the Timer's thread opens MainActivity
                                            // and then clears all stored form data. This branch is
                                            // the only place where the data is cleared.
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    onBackPressed();
                                                    clearPreferences();
                                                }
                                            }, 2000);
                                        } else{
                                            sendFailed();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Closing an unread response releases its connection.
                            response.close();
                            sendFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * The final post or an upload failed or was refused (no answer, an error status, or a
     * "success" other than "true"): the error screen is shown, once however many uploads fail,
     * and the stored form is kept.
     */
    private void sendFailed() {
        // The flag is checked and set on the UI thread, the same thread that updates counter, so
        // two failures cannot both pass the check.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (failureShown) return;
                failureShown = true;
                loadLL.setVisibility(View.GONE);
                requestSended.setVisibility(View.VISIBLE);
                // Replaces the default message with the error string in red.
                requestMessage.setText(R.string.send_request_error);
                requestMessage.setTextColor(getColor(R.color.validate_red));
                // Two seconds later the Timer's thread calls onBackPressed, which only starts
                // MainActivity.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Uploads one image as a base64 data URI in the "photo" form field. counter is incremented
     * only on the UI thread, after a successful response that parses, so a failed upload leaves
     * counter short of imageCount and the final request is not posted; a network failure or an
     * error status shows the error screen through sendFailed.
     */
    private void sendImage(final String path, Consumer<FileInfo> info){
        // The file is read and encoded inside this UI-thread Runnable, and a new OkHttpClient is
        // created for each upload.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                RequestBody formBody = new FormBody.Builder()
                        .add("photo", GetFileToBase64(path))
                        .build();
                Request request = new Request.Builder()
                        .url("https://portal.example/admission/UploadPhoto")
                        .post(formBody)
                        .tag("uploadImage")
                        .build();

                // The upload runs on OkHttp's threads; its answer is handled in the callbacks
                // below.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        sendFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject(myResponse);
                                        // The answer's "name" and "guid" strings become the
                                        // FileInfo's two constructor arguments, in that order.
                                        FileInfo fileInfo = new FileInfo(object.getString("name"), object.getString("guid"));
                                        counter++;

                                        setProgress();

                                        // The consumer is the section's saveImageForStep method.
                                        // It runs after counter++, so its equality check already
                                        // includes this upload.
                                        info.accept(fileInfo);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // The unread response is closed before the error screen is requested.
                            response.close();
                            sendFailed();
                        }
                    }
                });
            }
        });

    }

    /**
     * Same upload as sendImage, but the callback also receives j, the achievement position given
     * by sendRequest, so saveImageForStep7 can attach the file to the right Step7Info. Counting,
     * progress and failure handling are identical: counter rises only for a parsed answer, and an
     * error status or network failure goes through sendFailed.
     */
    private void sendImage2(final String path, BiConsumer<FileInfo, Integer> info, Integer j){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                RequestBody formBody = new FormBody.Builder()
                        .add("photo", GetFileToBase64(path))
                        .build();
                Request request = new Request.Builder()
                        .url("https://portal.example/admission/UploadPhoto")
                        .post(formBody)
                        .tag("uploadImage")
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        sendFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()){
                            final String myResponse = Objects.requireNonNull(response.body()).string();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject(myResponse);
                                        FileInfo fileInfo = new FileInfo(object.getString("name"), object.getString("guid"));
                                        // Incremented before the callback, so saveImageForStep7
                                        // compares against a count that includes this file.
                                        counter++;

                                        setProgress();

                                        // j passes through unchanged from sendRequest to
                                        // saveImageForStep7.
                                        info.accept(fileInfo, j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            response.close();
                            sendFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns "data:image/jpeg;base64," followed by the file's bytes in Base64; the JPEG label is
     * fixed whatever the file holds. The encoded length is what a single read call returns, so the
     * spare buffer bytes never appear in the output. An IOException is printed, and the bare
     * prefix is returned and still posted as the photo field.
     */
    private String GetFileToBase64(String path) {
        String image64 = "data:image/jpeg;base64,";

        try {
            File file = new File(path);
            // Sized from file.length() cast to int, plus 100 spare bytes.
            byte bytes[] = new byte[(int)file.length()+100];
            FileInputStream f = new FileInputStream(file);
            // Base64.DEFAULT on Android pads with '=' and inserts a line break every 76 output
            // characters.
            image64 +=  Base64.encodeToString(bytes, 0, f.read(bytes), Base64.DEFAULT);
        }catch (IOException e){
            e.printStackTrace();
        }

        return image64;
    }
}
