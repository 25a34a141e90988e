/*
 * Collects the first page of an admission application: surname, name, patronymic, gender, date of
 * birth, a country, region, district and city chain of looked-up places, and a photo. All of it is
 * restored from the "PrefStep1" preferences on start. onCreate wires the views inside one Runnable
 * run on the calling thread: text watchers validate each field, and geo listeners narrow the lower
 * place levels by the tree key of the higher pick. The photo goes from camera or document picker
 * through onActivityResult and createFileImage into createPhotoImageView. The next-step button
 * saves every field whatever its state, records the overall result in "PrefApplication", and
 * finishes with RESULT_OK only when every check passes.
 */
package com.e.ncfuadmission.ui.statements;

import android.Manifest;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import java.util.Date;

/**
 * ar collects gender and birth date as they are chosen, but receives the names and places only on
 * a successful submit.
 */
public class Step1_ApplicationActivity extends Step {
    /**
     * Holds every field of this form plus imagePath; the keys written in the submit handler are
     * the keys read back in onCreate, so renaming one side means renaming the other.
     */
    private SharedPreferences sPref;

    /**
     * Application context used for new views, drawables and validators; it is assigned in onCreate
     * before formSetup runs, and everything built there depends on it.
     */
    private Context context;
    private LinearLayout photoButtonLayout;
    private ConstraintLayout photoLayout;
    //Пол
    private RadioButton manRadioButton;
    private RadioButton womanRadioButton;

    /**
     * Request object this screen fills; IsMale uses 0 for none, 1 for the man button and 2 for the
     * woman button.
     */
    private AbitRequest ar = new AbitRequest();

    /**
     * Shared by both gender buttons: the tapped one turns blue and the other black, and IsMale
     * becomes 1 for the view with id man and 2 for any other. A shown gender error is removed and
     * the layout background reset to white, so the next submit passes the gender check without
     * further action.
     */
    View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioButton rb = (RadioButton) view;
            if (rb.getId() == R.id.man){
                rb.setTextColor(getResources().getColor(R.color.button_blue));
                womanRadioButton.setTextColor(getResources().getColor(R.color.black));
                ar.IsMale = 1;
                genderValidation = true;

                if (genderError != null) {
                    genderLayout.setBackground(ContextCompat.getDrawable(context, R.color.white));
                    ((LinearLayout)genderError.getParent()).removeView(genderError);
                    genderError = null;
                }
            }

            else {
                rb.setTextColor(getResources().getColor(R.color.button_blue));
                manRadioButton.setTextColor(getResources().getColor(R.color.black));
                ar.IsMale = 2;
                genderValidation = true;

                if (genderError != null) {
                    genderLayout.setBackground(ContextCompat.getDrawable(context, R.color.white));
                    ((LinearLayout)genderError.getParent()).removeView(genderError);
                    genderError = null;
                }
            }

        }
    };

    private EditText dateOfBirth;
    //Кнопка
    private Button buttonToStep2;

    /**
     * Assigned inside formSetup; createPhotoImageView attaches it to the delete icon, so it has to
     * exist before any preview is built.
     */
    private View.OnClickListener imageDelete;

    /**
     * Places accepted by the geo listeners; each is null while its field holds no accepted pick,
     * and a pick at a higher level resets the ones below it.
     */
    private GeoObject selectedCountry;
    private GeoObject selectedRegion;
    private GeoObject selectedDistrict;
    private GeoObject selectedCity;

    /**
     * Result of the last submit, also written to "PrefApplication" as step1_validation.
     */
    private boolean validation;
    /**
     * Set true only by the radio listener and by restoring a saved gender; no text watcher touches
     * it.
     */
    private boolean genderValidation;
    /**
     * Becomes true on the first submit; from then on deleting the photo shows the photo error at
     * once instead of waiting for the next submit.
     */
    private boolean errorVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step1_application);
        // The entry the camera writes into outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        final EditText surname = findViewById(R.id.surname);
        final EditText name = findViewById(R.id.name);
        final EditText patronymic = findViewById(R.id.patronymic);

        final AutoCompleteTextView country = findViewById(R.id.country);
        final AutoCompleteTextView region = findViewById(R.id.region);
        final AutoCompleteTextView district = findViewById(R.id.district);
        final AutoCompleteTextView city = findViewById(R.id.city);

        final String PATTERN_NAME_ERROR = getString(R.string.pattern_name_error);
        final String PATTERN_ADDRESS_ERROR = getString(R.string.address_pattern_error);

        // Both preference files are private to the app; sPref is also read by the photo code
        // outside onCreate, so it must be set before any photo is handled.
        sPref = getSharedPreferences("PrefStep1", MODE_PRIVATE);
        final SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", MODE_PRIVATE);

        /*ФОТО*/

        photoButtonLayout = findViewById(R.id.photoButtonLayout);
        photoLayout = findViewById(R.id.image_constraint_layout);

        // Must be set before formSetup runs, since every listener created there is given this
        // context.
        context = getApplicationContext();

        /*ДАТА РОЖДЕНИЯ*/
        dateOfBirth = findViewById(R.id.dateOfBirthEdit);
        womanRadioButton = findViewById(R.id.woman);
        manRadioButton = findViewById(R.id.man);

        buttonToStep2 = findViewById(R.id.buttonToStep2);

        genderLayout = findViewById(R.id.genderLayout);
        dateOfBirthLayout = findViewById(R.id.dateOfBirthLayout);

        // Starts false; it turns true again only through the radio listener or the saved gender
        // below.
        genderValidation = false;

        // The lower place levels start disabled; only a country pick from the list enables them,
        // and an unresolved country disables them again on focus loss.
        district.setEnabled(false);
        region.setEnabled(false);
        city.setEnabled(false);

        // All wiring lives in one Runnable; run() is called directly below instead of start(), so
        // it executes synchronously on the main thread, where views may be touched.
        Thread formSetup = new Thread(new Runnable() {
            @Override
            public void run() {

                manRadioButton.setOnClickListener(radioButtonClickListener);
                womanRadioButton.setOnClickListener(radioButtonClickListener);

                //Для даты рождения
                final Calendar maxDate = Calendar.getInstance();
                // Picker bounds count from today: the latest allowed birth date is ten years back,
                // the earliest a hundred years back, and an empty field opens eighteen years back.
                // Only YEAR is changed, so month, day and time stay today's.
                maxDate.getTimeInMillis();
                maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 10);

                final Calendar minDate = Calendar.getInstance();
                minDate.getTimeInMillis();
                minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 100);

                final Calendar defaultDate = Calendar.getInstance();
                defaultDate.getTimeInMillis();
                defaultDate.set(Calendar.YEAR, defaultDate.get(Calendar.YEAR) - 18);

                final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        // DatePicker passes a zero-based month, which Calendar.set also expects,
                        // so no shift is needed; the time of day stays the current one. The
                        // dd.MM.yyyy text matches the format parsed on restore, and setting it
                        // fires the date validator.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        String date = sdf.format(calendar.getTime());

                        ar.DateOfBirth = calendar;
                        dateOfBirth.setText(date);
                    }
                };

                dateOfBirth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboardFrom(context, view);
                        DatePickerDialog dialog;
                        // Reopens on the last chosen date if there is one, otherwise on the
                        // eighteen-years-back default; the bounds are reapplied on every open.
                        if (ar.DateOfBirth != null)  dialog = new DatePickerDialog(Step1_ApplicationActivity.this, dateSetListener, ar.DateOfBirth.get(Calendar.YEAR), ar.DateOfBirth.get(Calendar.MONTH), ar.DateOfBirth.get(Calendar.DAY_OF_MONTH));
                        else dialog = new DatePickerDialog(Step1_ApplicationActivity.this, dateSetListener, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
                        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                        dialog.show();
                    }
                });

                // Region, district and city listeners get the numbers 2, 3 and 4, and country uses
                // the short constructor. A higher pick passes its TreeKey down through setTreeKey
                // to scope the lookups below it.
                final GeoObjectListenerOnTextChange cityListener = new GeoObjectListenerOnTextChange(Step1_ApplicationActivity.this, city, 4, "") {
                };

                city.addTextChangedListener(cityListener);
                city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The tapped list entry becomes the accepted city.
                        selectedCity = cityListener.GeoObjectClick(adapterView, view, i, l);
                    }
                });

                city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // On leaving the field, text the listener does not resolve to an object is
                        // wiped, so typed text alone is not kept as a city.
                        if (!b) {

                            selectedCity = cityListener.GetGeoObject();
                            if (selectedCity == null) {
                                city.setText("");
                            }
                        }
                    }
                });

                final GeoObjectListenerOnTextChange districtListener = new GeoObjectListenerOnTextChange(Step1_ApplicationActivity.this, district, 3, "");

                district.addTextChangedListener(districtListener);
                district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // A new district narrows city lookups to its own key and discards a city
                        // chosen under the old scope. SetChanged(true) is what the district focus
                        // handler and the region focus handler later test before clearing lower
                        // levels.
                        selectedDistrict = districtListener.GeoObjectClick(adapterView, view, i, l);
                        districtListener.SetChanged(true);

                        cityListener.setTreeKey(selectedDistrict.TreeKey);
                        selectedCity = null;
                        city.setText("");
                    }
                });

                district.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {

                            // An unresolved district has its text cleared; the city is cleared as
                            // well only when the district listener reports a change.
                            selectedDistrict = districtListener.GetGeoObject();
                            if (selectedDistrict == null) {
                                district.setText("");
                                if (districtListener.GetChanged()) {
                                    selectedCity = null;
                                    city.setText("");
                                }
                            }
                        }
                    }
                });

                final GeoObjectListenerOnTextChange regionListener = new GeoObjectListenerOnTextChange(Step1_ApplicationActivity.this, region, 2, "");

                region.addTextChangedListener(regionListener);

                region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Scopes both district and city to the region's key, then clears both,
                        // since earlier picks may lie outside the new region.
                        selectedRegion = regionListener.GeoObjectClick(adapterView, view, i, l);

                        districtListener.setTreeKey(selectedRegion.TreeKey);

                        cityListener.setTreeKey(selectedRegion.TreeKey);

                        selectedDistrict = null;
                        district.setText("");

                        selectedCity = null;
                        city.setText("");

                    }
                });

                region.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {

                            // An unresolved region empties its own text, and district and city are
                            // emptied only when their own listeners report a change; their tree
                            // keys are left as they were.
                            selectedRegion = regionListener.GetGeoObject();

                            if (selectedRegion == null) {
                                region.setText("");
                                if (districtListener.GetChanged()) {
                                    selectedDistrict = null;
                                    district.setText("");
                                }

                                if (cityListener.GetChanged()) {
                                    selectedCity = null;
                                    city.setText("");
                                }
                            }
                        }
                    }
                });

                final GeoObjectListenerOnTextChange countryListener = new GeoObjectListenerOnTextChange(Step1_ApplicationActivity.this, country);

                country.addTextChangedListener(countryListener);
                country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Scopes region, district and city to the country's key, clears all three
                        // and enables them; this is the only place they become enabled.
                        selectedCountry = countryListener.GeoObjectClick(adapterView, view, i, l);

                        regionListener.setTreeKey(selectedCountry.TreeKey);

                        districtListener.setTreeKey(selectedCountry.TreeKey);

                        cityListener.setTreeKey(selectedCountry.TreeKey);

                        selectedRegion = null;
                        region.setText("");

                        selectedDistrict = null;
                        district.setText("");

                        selectedCity = null;
                        city.setText("");

                        region.setEnabled(true);
                        district.setEnabled(true);
                        city.setEnabled(true);

                    }
                });

                country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {

                        if (!b) {

                            // An unresolved country empties and disables the whole chain below it,
                            // returning the place fields to their starting state.
                            selectedCountry = countryListener.GetGeoObject();

                            if (selectedCountry == null) {
                                selectedRegion = null;
                                region.setText("");

                                selectedDistrict = null;
                                district.setText("");

                                selectedCity = null;
                                city.setText("");

                                country.setText("");

                                region.setEnabled(false);
                                district.setEnabled(false);
                                city.setEnabled(false);
                            }

                        }

                    }
                });

                // Besides the field, each validator gets two numbers, here 1 and 100, a flag, a
                // pattern and its error text. The name pattern allows any run of Latin and
                // Cyrillic letters including ё and Ё, whitespace and hyphens.
                final ValidateListenerOnTextChange surnameListener = new ValidateListenerOnTextChange(context, surname, 1, 100, true, "[a-zA-Zа-яА-ЯёЁ\\s-]*", PATTERN_NAME_ERROR);

                final ValidateListenerOnTextChange nameListener = new ValidateListenerOnTextChange(context, name, 1, 100, true, "[a-zA-Zа-яА-ЯёЁ\\s-]*", PATTERN_NAME_ERROR);

                // Patronymic uses the constructor without the flag and 2 as its first number.
                final ValidateListenerOnTextChange patronymicListener = new ValidateListenerOnTextChange(context, patronymic, 2, 100,"[a-zA-Zа-яА-ЯёЁ\\s-]*", PATTERN_NAME_ERROR);

                // The date validator gets the surrounding layout instead of limits and a pattern.
                final ValidateListenerOnTextChange dateOfBirthListener = new ValidateListenerOnTextChange(context, dateOfBirth, dateOfBirthLayout);

                // Watchers are attached before the saved values are written back below, so
                // restored text is validated as it is set.
                surname.addTextChangedListener(surnameListener);
                name.addTextChangedListener(nameListener);
                patronymic.addTextChangedListener(patronymicListener);
                dateOfBirth.addTextChangedListener(dateOfBirthListener);

                // The address pattern adds digits and dots to the name set. The flag is true for
                // country and city and false for region and district, and country and city are
                // also the two levels the submit check requires as accepted objects.
                final ValidateListenerOnTextChange countryValidateListener = new ValidateListenerOnTextChange(context, country, 2, 100,true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_ADDRESS_ERROR);

                country.addTextChangedListener(countryValidateListener);

                final ValidateListenerOnTextChange regionValidateListener = new ValidateListenerOnTextChange(context, region, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_ADDRESS_ERROR);

                region.addTextChangedListener(regionValidateListener);

                final ValidateListenerOnTextChange districtValidateListener = new ValidateListenerOnTextChange(context, district, 2, 100,false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_ADDRESS_ERROR);

                district.addTextChangedListener(districtValidateListener);

                final ValidateListenerOnTextChange cityValidateListener = new ValidateListenerOnTextChange(context, city, 2, 100, true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_ADDRESS_ERROR);

                city.addTextChangedListener(cityValidateListener);

                // Missing keys give empty text and IsMale 0; 0 selects neither button and leaves
                // genderValidation false.
                surname.setText(sPref.getString("surname", ""));
                name.setText(sPref.getString("name", ""));
                patronymic.setText(sPref.getString("patronymic", ""));
                ar.IsMale = sPref.getInt("isMale", 0);

                try {
                    // If no date was saved, the text is empty, parse throws, and the exception is
                    // only logged; DateOfBirth then stays null, so the picker opens on its default.
                    dateOfBirth.setText(sPref.getString("dateOfBirth", null));
                    Date savedDate = new SimpleDateFormat("dd.MM.yyyy").parse(dateOfBirth.getText().toString());
                    ar.DateOfBirth = Calendar.getInstance();
                    ar.DateOfBirth.setTime(savedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 1 and 2 are the same values the radio listener writes.
                if (ar.IsMale == 1) {
                    manRadioButton.setTextColor(getResources().getColor(R.color.button_blue));
                    manRadioButton.setChecked(true);
                    genderValidation = true;
                }
                else if (ar.IsMale == 2) {
                    womanRadioButton.setTextColor(getResources().getColor(R.color.button_blue));
                    womanRadioButton.setChecked(true);
                    genderValidation = true;
                }

                // An empty countryName is what submit writes when no country was accepted, so it
                // means nothing was saved. setText already notifies the lookup watcher;
                // StopRequest comes right after it.
                if (!"".equals(sPref.getString("countryName", ""))) {

                    selectedCountry = new GeoObject(sPref.getInt("countryId", 0), sPref.getString("countryName", ""), sPref.getString("countryTreeKey", ""));
                    country.setText(selectedCountry.Name);
                    countryListener.SetGeoObject(selectedCountry);
                    countryListener.StopRequest();

                    // Levels are restored top-down and each one rescopes the levels below, so
                    // district and city end up scoped by the most specific saved level. Example:
                    // with country and region saved but no district, the city listener keeps the
                    // region's key.
                    regionListener.setTreeKey(selectedCountry.TreeKey);

                    districtListener.setTreeKey(selectedCountry.TreeKey);

                    cityListener.setTreeKey(selectedCountry.TreeKey);

                }

                if (!"".equals(sPref.getString("regionName", ""))) {

                    selectedRegion = new GeoObject(sPref.getInt("regionId", 0), sPref.getString("regionName", ""), sPref.getString("regionTreeKey", ""));
                    region.setText(selectedRegion.Name);
                    regionListener.SetGeoObject(selectedRegion);
                    regionListener.StopRequest();

                    districtListener.setTreeKey(selectedRegion.TreeKey);

                    cityListener.setTreeKey(selectedRegion.TreeKey);
                }

                if (!"".equals(sPref.getString("districtName", ""))) {

                    selectedDistrict = new GeoObject(sPref.getInt("districtId", 0), sPref.getString("districtName", ""), sPref.getString("districtTreeKey", ""));
                    district.setText(selectedDistrict.Name);
                    districtListener.SetGeoObject(selectedDistrict);
                    districtListener.StopRequest();

                    cityListener.setTreeKey(selectedDistrict.TreeKey);
                }

                if (!"".equals(sPref.getString("cityName", ""))) {

                    selectedCity = new GeoObject(sPref.getInt("cityId", 0), sPref.getString("cityName", ""), sPref.getString("cityTreeKey", ""));
                    city.setText(selectedCity.Name);
                    cityListener.SetGeoObject(selectedCity);
                    cityListener.StopRequest();
                }

                // Children 0 and 1 of the parent are the preview and the delete icon, in the order
                // createPhotoImageView adds them; both are removed right after their fade starts.
                imageDelete = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
                        Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);

                        RelativeLayout parent = (RelativeLayout) view.getParent();
                        parent.getChildAt(0).startAnimation(fade);
                        parent.getChildAt(1).startAnimation(fade);
                        parent.removeAllViews();

                        // The saved file is deleted and its path forgotten, so the submit check
                        // fails until a new photo is taken, and the photo buttons reappear.
                        File file = new File(imagePath);
                        file.delete();

                        imagePath = null;
                        photoButtonLayout.setVisibility(View.VISIBLE);
                        photoButtonLayout.startAnimation(slide);

                        // Adds the photo error only after a submit has shown errors, and only if
                        // none is shown yet.
                        if (errorVisible && photoError == null){
                            setError(photoLayout, getString(R.string.select_photo));
                        }

                        // putString with a null value removes the key, so the next start finds no
                        // imagePath and shows no preview.
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("imagePath", imagePath);
                        ed.commit();

                    }
                };


                // imageDelete is already assigned at this point, which the preview built by
                // GetFileImage needs for its delete icon.
                imagePath = sPref.getString("imagePath", null);
                if (imagePath != null){
                    GetFileImage(imagePath);
                }

                buttonToStep2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Every field validator, the gender flag, an accepted country and city,
                        // and a photo must all hold; region and district objects are not required.
                        // The && chain stops at the first false, but the error display below runs
                        // for every field anyway.
                        validation = surnameListener.GetValidate() &&
                                nameListener.GetValidate() &&
                                patronymicListener.GetValidate() &&
                                dateOfBirthListener.GetValidate() &&
                                genderValidation &&
                                countryValidateListener.GetValidate() &&
                                regionValidateListener.GetValidate() &&
                                districtValidateListener.GetValidate() &&
                                cityValidateListener.GetValidate() &&
                                selectedCountry != null &&
                                selectedCity != null &&
                                imagePath != null;

                        // Error display is turned on for every validator, whatever validation
                        // returned.
                        surnameListener.SetErrorVisibility(true);
                        nameListener.SetErrorVisibility(true);
                        patronymicListener.SetErrorVisibility(true);
                        dateOfBirthListener.SetErrorVisibility(true);
                        countryValidateListener.SetErrorVisibility(true);
                        regionValidateListener.SetErrorVisibility(true);
                        districtValidateListener.SetErrorVisibility(true);
                        cityValidateListener.SetErrorVisibility(true);

                        //Для ошибки
                        city.requestFocus();
                        // Giving city focus and taking it away runs the city focus handler, which
                        // clears unresolved text; moving focus also makes the previously focused
                        // field lose focus and run its own handler.
                        city.clearFocus();

                        // Gender and photo have no text watcher, so their errors are added here;
                        // setError adds each at most once.
                        if (!genderValidation) setError(genderLayout, getString(R.string.select_gender));

                        if (imagePath == null) setError(photoLayout, getString(R.string.select_photo));

                        errorVisible = true;

                        // Everything is saved whether or not it passed, so an incomplete form
                        // reopens as it was left. Missing places are written as empty text and id
                        // 0, which the restore step treats as nothing saved.
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("surname", surname.getText().toString().trim());
                        ed.putString("name", name.getText().toString().trim());
                        ed.putString("patronymic", patronymic.getText().toString().trim());
                        ed.putInt("isMale", ar.IsMale);
                        // The date is saved as its shown text, not from ar.DateOfBirth, and parsed
                        // again on restore.
                        ed.putString("dateOfBirth", dateOfBirth.getText().toString());
                        ed.putString("countryName", (selectedCountry == null) ? "" : selectedCountry.Name);
                        ed.putInt("countryId", (selectedCountry == null) ? 0 : selectedCountry.Id);
                        ed.putString("countryTreeKey", (selectedCountry == null) ? "" : selectedCountry.TreeKey);
                        ed.putString("regionName", (selectedRegion == null) ? "" : selectedRegion.Name);
                        ed.putInt("regionId", (selectedRegion == null) ? 0 : selectedRegion.Id);
                        ed.putString("regionTreeKey", (selectedRegion == null) ? "" : selectedRegion.TreeKey);
                        ed.putString("districtName", (selectedDistrict == null) ? "" : selectedDistrict.Name);
                        ed.putInt("districtId", (selectedDistrict == null) ? 0 : selectedDistrict.Id);
                        ed.putString("districtTreeKey", (selectedDistrict == null) ? "" : selectedDistrict.TreeKey);
                        ed.putString("cityName", (selectedCity == null) ? "" : selectedCity.Name);
                        ed.putInt("cityId", (selectedCity == null) ? 0 : selectedCity.Id);
                        ed.putString("cityTreeKey", (selectedCity == null) ? "" : selectedCity.TreeKey);
                        ed.commit();

                        // Stored in the shared application preferences so the overall state of
                        // this step can be read outside this screen.
                        ed = sPrefApplication.edit();
                        ed.putBoolean("step1_validation", validation);
                        ed.commit();

                        // Only a passing form copies names and places into ar and closes with
                        // RESULT_OK and the extra ok set to true; otherwise the correct_mistakes
                        // view is shown and the screen stays open.
                        if (validation) {
                            ar.Surname = surname.getText().toString().trim();
                            ar.Name = name.getText().toString().trim();
                            ar.Patronymic = patronymic.getText().toString().trim();
                            ar.Country = selectedCountry;
                            ar.Region = selectedRegion;
                            ar.District = selectedDistrict;
                            ar.City = selectedCity;

                            Intent intent = new Intent();
                            intent.putExtra("ok", true);
                            setResult(RESULT_OK, intent);

                            finish();

                        } else {
                            View correct_mistakes = findViewById(R.id.correct_mistakes);
                            correct_mistakes.setVisibility(View.VISIBLE);
                        }

                    }
                });

            }
        });

        // Runs the setup in place; onCreate returns only after all listeners are attached and the
        // saved values restored.
        formSetup.run();

    }

    /*ФОТО*/

    private Uri outputFileUri;
    /**
     * Path of the saved photo file, or null when there is none; persisted under imagePath in sPref
     * and required by the submit check.
     */
    private String imagePath;
    /**
     * Targets of the setError overloads; genderLayout also gets its background reset by the radio
     * listener.
     */
    private RelativeLayout genderLayout;
    private RelativeLayout dateOfBirthLayout;

    /**
     * Error labels currently inserted, or null; each setError overload adds one only while its
     * field is null, and removal sets it back to null.
     */
    private TextView genderError = null;
    private TextView photoError = null;
    private ArrayList <TextView> errorList = new ArrayList<>();

    /**
     * With both camera and storage permission, creates an empty MediaStore image entry of type
     * image/jpeg and asks the camera to write into it. onActivityResult reads the photo from that
     * Uri, kept in outputFileUri, not from the returned Intent. Without both permissions, only the
     * request is made and the camera is not started on this tap.
     */
    public void openCamera(View view) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The read and write grants let the camera app write into the entry this app created.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }

        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

    }

    public void openPhoneStorage(View view){

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, REQUEST_PICK_DOCK);
        }
        else {
            // The permission request is answered asynchronously; the check right after it opens
            // the picker only if permission is already granted at that moment.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                startActivityForResult(intent, REQUEST_PICK_DOCK);
            }
        }
    }

    /**
     * Request codes that onActivityResult switches on to tell a camera shot from a picked
     * document.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PICK_DOCK = 2;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera Uri across recreation so onActivityResult can still find the
        // photo; onCreate reads it back.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving any earlier photo in place.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_PICK_PHOTO:
                    Uri photoUri = outputFileUri;
                    // Announces to content observers that the entry's content has changed.
                    getContentResolver().notifyChange(photoUri, null);
                    try {
                        // createFileImage handles IOException itself, so this catch sees only
                        // other exceptions; when one is thrown, the MediaStore entry is not
                        // deleted.
                        createFileImage(photoUri);
                        // The photo now lives in the private file only, so the camera's gallery
                        // entry goes.
                        getContentResolver().delete(photoUri, null, null);
                    }
                    catch (Exception e) {
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_PICK_DOCK:

                    // Several selections arrive as ClipData and are processed in order; every item
                    // is written to the same fixed file, so each later item overwrites the earlier
                    // one.
                    if (data.getClipData() != null){
                        for (int i = 0; i < data.getClipData().getItemCount(); i++){
                            try {
                                createFileImage(data.getClipData().getItemAt(i).getUri());
                            } catch (Exception e) {
                                Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    else {
                        createFileImage(data.getData());
                    }

                    break;

            }
        }
    }

    /**
     * Reads the EXIF orientation from one stream and decodes the bitmap separately through
     * MediaStore, then shrinks and rotates it. It writes a JPEG at quality 80 to a fixed file,
     * shows the preview and stores the path; an IOException anywhere is only logged, leaving
     * imagePath and the preference unchanged.
     */
    private void createFileImage(Uri photoUri){
        Bitmap bm;
        try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {

            ExifInterface ei = null;

            ei = new ExifInterface(in);
            int rotate = 0;
            // Only the three pure rotations are handled; mirrored, normal or undefined orientation
            // leaves rotate at 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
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

            bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);

            int edge = 1920;
            int width = bm.getWidth();
            int height = bm.getHeight();

            // Only images with a side above 1920 are shrunk: the longer side becomes 1920 and the
            // other keeps the ratio. Example: 4000x3000 gives coefficient 0.75 and 1920x1440,
            // 3000x4000 gives 1440x1920, and 2500x2500 gives 1920x1920. scaleCenterCrop takes
            // height before width, as in createPhotoImageView.
            if (!(width <= edge && height <= edge)) {
                double coefficient;
                if (width < height) {
                    coefficient = (double) width / (double) height;
                    int newWidth = (int) (edge * coefficient);
                    int newHeight = edge;
                    bm = scaleCenterCrop(bm, newHeight, newWidth);
                }

                else if (width > height) {
                    coefficient = (double) height / (double) width;
                    int newWidth = edge;
                    int newHeight = (int) (edge * coefficient);
                    bm = scaleCenterCrop(bm, newHeight, newWidth);
                }

                else {
                    int newWidth = edge;
                    int newHeight = edge;
                    bm = scaleCenterCrop(bm, newHeight, newWidth);
                }
            }

            // Rotation is applied after shrinking, on the smaller bitmap; a 90 degree turn makes
            // 1920x1440 into 1440x1920.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

            OutputStream fOut = null;
            File file;
            File appExDir = getAppExternalFilesDir();

            // Below API 29 the file is step1.dv in an NCFU subfolder, created if missing; from API
            // 29 it is the dot-prefixed .step1.jpg directly in the directory. The name is fixed,
            // so a new photo replaces the previous one.
            if (Build.VERSION.SDK_INT < 29) {

                File direct = new File(appExDir, "/NCFU");

                if(!direct.exists())
                {
                    direct.mkdirs();
                }

                file = new File(direct, "step1" + ".dv");
            }

            else {
                file = new File(appExDir, "." + "step1" + ".jpg");
            }

            fOut = new FileOutputStream(file);

            bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            fOut.close();

            // The path and the preference are updated only after the file is written and closed.
            imagePath = file.getPath();

            createPhotoImageView(bm);

            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("imagePath", imagePath);
            ed.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the preview from a saved path at startup; the file is decoded as it is, since it
     * was already shrunk and rotated when saved. On IOException the error is logged and no preview
     * is added.
     */
    private void GetFileImage(final String imagePath){

        File file = new File(imagePath);
        Uri photoUri = Uri.fromFile(file);
        Bitmap bm;

        try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
            bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
            createPhotoImageView(bm);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview in abitPhotoLayout: a 105 by 140 dp cropped copy with 10 dp rounded
     * corners, followed by the delete icon aligned to the end. This add order is what imageDelete
     * relies on when it reads children 0 and 1.
     */
    private void createPhotoImageView(Bitmap bm) {

        // Sizes are given in dp and converted to pixels for the screen density; at density 2, 140
        // dp is 280 px and 105 dp is 210 px.
        int regionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        int regionWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
        int leftRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        Bitmap newBitmap = scaleCenterCrop(bm, regionHeight, regionWidth);
        newBitmap = getRoundedCornerBitmap(newBitmap, radius);

        ImageView photoImage = new ImageView(context);
        photoImage.setImageBitmap(newBitmap);
        photoImage.setPadding(leftRightPadding, 0, leftRightPadding, 0);

        RelativeLayout relativeLayout = findViewById(R.id.abitPhotoLayout);
        relativeLayout.addView(photoImage);

        ImageView imageView = new ImageView(context);
        imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_image_delete));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.topMargin = leftRightPadding;
        params.rightMargin = radius;
        imageView.setLayoutParams(params);

        imageView.setOnClickListener(imageDelete);

        relativeLayout.addView(imageView);

        // INVISIBLE rather than GONE keeps the space the photo buttons take in the layout.
        photoButtonLayout.setVisibility(View.INVISIBLE);

        // A shown photo error is removed as soon as a photo exists, and the block's error
        // background is cleared.
        if (photoError != null){
            ((LinearLayout)photoError.getParent()).removeView(photoError);
            photoLayout.setBackground(null);
            photoError = null;
        }

    }


    /**
     * Inserts the message directly below rl in its LinearLayout parent and gives rl an error
     * background. Whatever layout is passed, the label is tracked as genderError, so it is added
     * only while no gender error is shown, and the radio listener removes it.
     */
    private void setError(RelativeLayout rl, String text){

        if (genderError == null) {

            TextView tv = new TextView(context);

            // rl's left padding is reused on all four sides of the label so its text lines up with
            // the block above.
            int topboundsPadding = rl.getPaddingLeft();

            tv.setText(text);
            tv.setPadding(topboundsPadding, topboundsPadding, topboundsPadding, topboundsPadding);
            tv.setTextColor(getColor(R.color.validate_red));

            LinearLayout linearLayout = (LinearLayout) rl.getParent();
            int index = linearLayout.indexOfChild(rl) + 1;

            rl.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error));
            errorList.add(tv);
            genderError = tv;

            linearLayout.addView(tv, index);
        }

    }

    /**
     * Same placement for the photo block, tracked as photoError: the label spans the width with 10
     * dp side margins and carries its own error background, while the block's background is left
     * unchanged.
     */
    private void setError(ConstraintLayout cl, String text){

        if (photoError == null) {

            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

            TextView tv = new TextView(context);

            tv.setText(text);
            tv.setTextColor(getColor(R.color.validate_red));

            LinearLayout linearLayout = (LinearLayout) cl.getParent();
            int index = linearLayout.indexOfChild(cl) + 1;

            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error_textview));
            errorList.add(tv);
            photoError = tv;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, margin, 0);
            tv.setLayoutParams(layoutParams);

            linearLayout.addView(tv, index);
        }

    }

}
