/*
 * Runs one step of a multi-screen application form: a registration address and an optional actual
 * address, each picked level by level from suggestion lists, plus email with confirmation, phones
 * with comments, work place, dormitory wish, nationality and foreign language. onCreate wires
 * every listener, restores earlier input from the PrefStep8 preferences, and fetches the
 * nationality and language lists over HTTP while a loading overlay covers the screen. The
 * suggestion listeners write the shared selected* fields. The Next button reads them back, saves
 * everything to PrefStep8 and judges the step. The verdict goes to PrefApplication as
 * step8_validation; a passing step returns RESULT_OK and closes, a failing one stays open with a
 * notice and the field errors.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Step, which supplies the helpers called unqualified here, such as setEditTextError,
 * setSpinnerError, removeError, loadFailed, haveInternet and dpToPx. All state sits in fields that
 * the anonymous listeners set up in onCreate share.
 */
public class Step8_ApplicationActivity extends Step {
    /**
     * Kept as a field so the many anonymous listeners below can pass the activity without writing
     * Step8_ApplicationActivity.this.
     */
    private Activity activity = this;
    /**
     * Error views currently shown under the nationality spinner, the foreign-language spinner and
     * the email confirmation. Null means no error is shown, and the code checks for null before
     * adding one, so each of these fields gets at most one error view.
     */
    private TextView nationalityError;
    private TextView foreignLanguageError;
    private TextView errorEmailRepeat;

    /**
     * Phone inputs in screen order. Index 0 is the static generalPhone field, and later entries
     * are fields created during restore or by add_phone. Next reads phones from this list and
     * finds each phone's comment by its position in the contacts layout.
     */
    private ArrayList<EditText> phonesEditTextArrayList;

    /**
     * Loading overlay, made visible in onCreate and hidden by offLoadScreen once both spinner
     * lists have loaded.
     */
    private ConstraintLayout loadCL;

    /**
     * False until Next is first pressed. While it is false, the email-confirmation watcher and the
     * spinner listeners only remove errors and never add them, so a fresh form does not open
     * covered in warnings.
     */
    private boolean errorVisibility = false;
    /**
     * Each list loader sets its flag to true after filling its spinner, and offLoadScreen needs
     * both flags.
     */
    private boolean nationalityLoad = false;
    private boolean foreignLanguageLoad = false;

    /**
     * Picked registration address, one object per level from country down to apartment. A level is
     * null when nothing valid is picked. Every pick or clear at one level also sets all lower
     * levels to null, so a lower selection cannot outlive the parent it was found under.
     */
    private GeoObject selectedCountryReg;
    private GeoObject selectedRegionReg;
    private GeoObject selectedDistrictReg;
    private GeoObject selectedCityReg;
    private GeoObject selectedStreetReg;
    private GeoObject selectedHouseReg;
    private GeoObject selectedApartmentReg;

    /**
     * The same seven levels for the actual address. They are saved and validated only while the
     * matches-registration box is unticked.
     */
    private GeoObject selectedCountry;
    private GeoObject selectedRegion;
    private GeoObject selectedDistrict;
    private GeoObject selectedCity;
    private GeoObject selectedStreet;
    private GeoObject selectedHouse;
    private GeoObject selectedApartment;

    /**
     * Spinner choices, null while the placeholder item is selected. Next requires both to be
     * non-null with an Id other than 0.
     */
    private StandartObject selectedNationality;
    private StandartObject selectedForeignLanguage;

    /**
     * Spinner contents as loaded from the server, with a placeholder at index 0 whose Id is 0.
     */
    private ArrayList<StandartObject> nationalityList;
    private ArrayList<StandartObject> foreignLanguageList;
    /**
     * Phone numbers and their comments as parallel lists, read from and written to preferences as
     * JSON arrays of strings. Entry i of one list belongs with entry i of the other.
     */
    private ArrayList<String> commentsArrayList;
    private ArrayList<String> phonesArrayList;

    /**
     * Preferences file PrefStep8, which keeps everything entered on this step between visits.
     */
    private SharedPreferences sPref;

    /**
     * Builds the screen in a fixed order: look up views, wire all address listeners, restore saved
     * input, attach the validators and buttons, then start the two list downloads. Because restore
     * runs before the validators are attached, the restored texts pass only through the suggestion
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step8_application);

        // One error text shared by all ten address validators below.
        String PATTERN_NAME_ERROR = getString(R.string.address_pattern_error);

        //Registration address with objects
        LinearLayout registrationAddressLayout = findViewById(R.id.registration_address_layout);
        // Both address blocks include the same layout, so the same ids appear twice. Looking each
        // id up inside its own container keeps the registration fields and the actual fields
        // apart.
        AutoCompleteTextView countryReg = registrationAddressLayout.findViewById(R.id.country);
        AutoCompleteTextView regionReg = registrationAddressLayout.findViewById(R.id.region);
        AutoCompleteTextView districtReg = registrationAddressLayout.findViewById(R.id.district);
        AutoCompleteTextView cityReg = registrationAddressLayout.findViewById(R.id.city);
        AutoCompleteTextView streetReg = registrationAddressLayout.findViewById(R.id.street);
        AutoCompleteTextView houseReg = registrationAddressLayout.findViewById(R.id.house_number);
        AutoCompleteTextView apartmentReg = registrationAddressLayout.findViewById(R.id.apartment_number);

        // Only country starts enabled. Each lower level is enabled once its parent is picked or
        // restored.
        regionReg.setEnabled(false);
        districtReg.setEnabled(false);
        cityReg.setEnabled(false);
        streetReg.setEnabled(false);
        houseReg.setEnabled(false);
        apartmentReg.setEnabled(false);

        LinearLayout addressLayout = findViewById(R.id.address_layout);
        // The same seven fields, looked up inside the actual-address block.
        AutoCompleteTextView country = addressLayout.findViewById(R.id.country);
        AutoCompleteTextView region = addressLayout.findViewById(R.id.region);
        AutoCompleteTextView district = addressLayout.findViewById(R.id.district);
        AutoCompleteTextView city = addressLayout.findViewById(R.id.city);
        AutoCompleteTextView street = addressLayout.findViewById(R.id.street);
        AutoCompleteTextView house = addressLayout.findViewById(R.id.house_number);
        AutoCompleteTextView apartment =addressLayout.findViewById(R.id.apartment_number);

        // As with registration, only the actual country starts enabled.
        region.setEnabled(false);
        district.setEnabled(false);
        city.setEnabled(false);
        street.setEnabled(false);
        house.setEnabled(false);
        apartment.setEnabled(false);


        CheckBox dormitoryCheckBox = findViewById(R.id.dormitoryCheckBox);
        EditText email = findViewById(R.id.email);
        EditText email_repeat = findViewById(R.id.email_repeat);
        // Turns off long-press on the confirmation field, which removes the long-press text menu,
        // the usual way to paste into it.
        email_repeat.setLongClickable(false);


        // These spinners stay empty until their lists are downloaded at the end of onCreate.
        Spinner nationalitySpinner = findViewById(R.id.nationality);
        Spinner foreignLanguageSpinner = findViewById(R.id.foreignLanguage);
        EditText workPlace = findViewById(R.id.work_place);

        loadCL = findViewById(R.id.load_layout);
        // Shown at once, so the screen stays covered until both spinner lists arrive.
        loadCL.setVisibility(View.VISIBLE);

        // Container of the actual-address block. It is hidden whenever the matches box is ticked.
        View address_include = findViewById(R.id.address_include);
        // Ticked means the actual address is taken to equal the registration address, and its
        // block is hidden.
        CheckBox addressCheckBox = findViewById(R.id.registration_address_matchesCheckBox);

        // PrefStep8 holds this step's input. PrefApplication receives only the step8_validation
        // verdict written on Next.
        sPref = getSharedPreferences("PrefStep8",MODE_PRIVATE);
        SharedPreferences sPrefApplication = getSharedPreferences("PrefApplication", MODE_PRIVATE);

        //second push blocks
        LinearLayout phoneLL = findViewById(R.id.contacts_layout);
        // Tapping it appends a new phone and comment pair to phoneLL.
        ImageView add_phone = findViewById(R.id.add_phone);

        //first push block
        EditText generalPhoneEdit = findViewById(R.id.generalPhone);
        // Comment for the first phone. Later comments are created in code right after their phone.
        EditText comment = findViewById(R.id.generalPhoneComment);

        Button buttonToStep9 = findViewById(R.id.buttonToStep9);
        phonesEditTextArrayList = new ArrayList<>();
        // The static first phone is always entry 0, so add_phone's check of the last phone has a
        // field to read before any phone has been added.
        phonesEditTextArrayList.add(generalPhoneEdit);

        haveInternet(activity);

        // Runnable holding all the listener wiring, the restore and the button setup. It is called
        // with run() further down rather than started, so it executes on the UI thread before
        // onCreate continues, which is what lets it touch views directly.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Listeners are created bottom-up, apartment first, because each level's handlers
                // call the listeners of the levels below it, and a local must be declared before
                // an anonymous class can capture it.
                final GeoObjectListenerOnTextChange apartmentListenerReg = new GeoObjectListenerOnTextChange(activity, apartmentReg, 7, "");
                apartmentReg.addTextChangedListener(apartmentListenerReg);
                // A pick stores the chosen object and marks the listener as changed. Apartment has
                // no lower level to reset.
                apartmentReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedApartmentReg = apartmentListenerReg.GeoObjectClick(parent, view, position, id);
                        apartmentListenerReg.SetChanged(true);
                    }
                });
                // When focus leaves, the listener's current object replaces the field. If that
                // object is null, the typed text matched no picked item and is wiped.
                apartmentReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            selectedApartmentReg = apartmentListenerReg.GetGeoObject();
                            if (selectedApartmentReg == null){
                                apartmentReg.setText("");
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange houseListenerReg = new GeoObjectListenerOnTextChange(activity, houseReg, 6, "");
                houseReg.addTextChangedListener(houseListenerReg);
                // Picking a house opens the apartment field empty, with the apartment listener
                // keyed by the city's tree key. This reads selectedCityReg, so a city has to be
                // set whenever a house can be picked.
                houseReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedHouseReg = houseListenerReg.GeoObjectClick(parent,view,position,id);
                        houseListenerReg.SetChanged(true);
                        //Pass city tree key to apartmentListener
                        apartmentListenerReg.setTreeKey(selectedCityReg.TreeKey);

                        //Set empty apartment
                        selectedApartmentReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(true);
                    }
                });
                // Losing the house empties and disables apartment, because an apartment picked
                // under the old house would be stale.
                houseReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedHouseReg = houseListenerReg.GetGeoObject();
                            if (selectedHouseReg == null) {
                                houseReg.setText("");
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange streetListenerReg = new GeoObjectListenerOnTextChange(activity, streetReg, 5, "");
                streetReg.addTextChangedListener(streetListenerReg);
                // Picking a street opens house with an empty text and resets apartment to empty
                // and disabled, so apartment can reopen only after a new house pick.
                streetReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedStreetReg = streetListenerReg.GeoObjectClick(parent,view,position,id);
                        streetListenerReg.SetChanged(true);
                        //Pass city tree key to houseListener
                        houseListenerReg.setTreeKey(selectedCityReg.TreeKey);

                        //Set empty house
                        selectedHouseReg = null;
                        // House is emptied before it is enabled, so the new street starts from no
                        // house.
                        houseReg.setText("");
                        houseReg.setEnabled(true);
                        selectedApartmentReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(false);
                    }
                });
                streetReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Dropping the street clears house and apartment and disables both.
                        if (!hasFocus) {
                            selectedStreetReg = streetListenerReg.GetGeoObject();
                            if (selectedStreetReg == null) {
                                streetReg.setText("");
                                houseReg.setText("");
                                houseReg.setEnabled(false);
                                selectedHouseReg = null;
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange cityListenerReg = new GeoObjectListenerOnTextChange(activity, cityReg, 4, "");
                cityReg.addTextChangedListener(cityListenerReg);
                // Picking a city points the street listener at the city's tree key and opens
                // street, while house and apartment are reset and closed until a street is picked.
                // Example: city, then street, then a different city is picked; the street text and
                // selectedStreetReg are cleared, so no street from the first city survives.
                cityReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedCityReg = cityListenerReg.GeoObjectClick(parent,view,position,id);
                        cityListenerReg.SetChanged(true);
                        //Pass cities childs to streetListener
                        streetListenerReg.setTreeKey(selectedCityReg.TreeKey);

                        //Set empty street
                        selectedStreetReg = null;
                        streetReg.setText("");
                        streetReg.setEnabled(true);
                        selectedHouseReg = null;
                        houseReg.setText("");
                        houseReg.setEnabled(false);
                        selectedApartmentReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(false);
                    }
                });
                // If the city text is left without a picked item, the whole chain below it is
                // cleared, and street, house and apartment are disabled.
                cityReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedCityReg = cityListenerReg.GetGeoObject();
                            if (selectedCityReg == null) {
                                cityReg.setText("");
                                streetReg.setText("");
                                streetReg.setEnabled(false);
                                selectedStreetReg = null;
                                houseReg.setText("");
                                houseReg.setEnabled(false);
                                selectedHouseReg = null;
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange districtListenerReg = new GeoObjectListenerOnTextChange(activity, districtReg, 3, "");
                districtReg.addTextChangedListener(districtListenerReg);
                // Picking a district narrows the city search to the district's tree key and leaves
                // city enabled but empty.
                districtReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedDistrictReg = districtListenerReg.GeoObjectClick(parent,view,position,id);
                        districtListenerReg.SetChanged(true);
                        //Pass districts childs to cityListener
                        cityListenerReg.setTreeKey(selectedDistrictReg.TreeKey);

                        //Set empty city
                        selectedCityReg = null;
                        cityReg.setText("");
                        cityReg.setEnabled(true);
                        streetReg.setText("");
                        streetReg.setEnabled(false);
                        selectedStreetReg = null;
                        houseReg.setText("");
                        houseReg.setEnabled(false);
                        selectedHouseReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(false);
                        selectedApartmentReg = null;
                    }
                });
                // Clearing the district clears the city too, whose listener may still be keyed to
                // the district just dropped.
                districtReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedDistrictReg = districtListenerReg.GetGeoObject();
                            if (selectedDistrictReg == null) {
                                districtReg.setText("");
                                selectedCityReg = null;
                                cityReg.setText("");
                                streetReg.setText("");
                                streetReg.setEnabled(false);
                                selectedStreetReg = null;
                                houseReg.setText("");
                                houseReg.setEnabled(false);
                                selectedHouseReg = null;
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange regionListenerReg = new GeoObjectListenerOnTextChange(activity, regionReg, 2, "");
                regionReg.addTextChangedListener(regionListenerReg);
                // Picking a region keys both district and city to it, so a city can be found
                // directly under the region without choosing a district. Example: with a country
                // picked, picking a region replaces the country key on the district and city
                // listeners with the region key.
                regionReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedRegionReg = regionListenerReg.GeoObjectClick(parent,view,position,id);
                        //Pass region childs to districtListener
                        districtListenerReg.setTreeKey(selectedRegionReg.TreeKey);
                        //Pass city childs to cityListener
                        cityListenerReg.setTreeKey(selectedRegionReg.TreeKey);


                        //Set empty district and city
                        selectedDistrictReg = null;
                        districtReg.setText("");
                        selectedCityReg = null;
                        cityReg.setText("");
                        streetReg.setText("");
                        streetReg.setEnabled(false);
                        selectedStreetReg = null;
                        houseReg.setText("");
                        houseReg.setEnabled(false);
                        selectedHouseReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(false);
                        selectedApartmentReg = null;
                    }
                });
                // As with district, a region that is dropped takes every lower selection with it.
                regionReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedRegionReg = regionListenerReg.GetGeoObject();
                            if (selectedRegionReg == null) {
                                regionReg.setText("");
                                selectedDistrictReg = null;
                                districtReg.setText("");
                                selectedCityReg = null;
                                cityReg.setText("");
                                streetReg.setText("");
                                streetReg.setEnabled(false);
                                selectedStreetReg = null;
                                houseReg.setText("");
                                houseReg.setEnabled(false);
                                selectedHouseReg = null;
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange countryListenerReg = new GeoObjectListenerOnTextChange(activity, countryReg);
                countryReg.addTextChangedListener(countryListenerReg);
                // A country pick keys region, district and city to the country and enables all
                // three at once, so the user can go straight to the city. Street and the levels
                // below stay closed until a city is picked.
                countryReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedCountryReg = countryListenerReg.GeoObjectClick(parent,view,position,id);
                        //Pass regions children edit text to regionListenerReg
                        regionListenerReg.setTreeKey(selectedCountryReg.TreeKey);
                        //Pass district children to districtListeners
                        districtListenerReg.setTreeKey(selectedCountryReg.TreeKey);
                        //Pass city children to cityListeners
                        cityListenerReg.setTreeKey(selectedCountryReg.TreeKey);

                        //Set empty region
                        selectedRegionReg = null;
                        // Region, district and city are emptied before they are enabled, because
                        // they may belong to the previous country.
                        regionReg.setText("");
                        selectedDistrictReg = null;
                        districtReg.setText("");
                        selectedCityReg = null;
                        cityReg.setText("");
                        regionReg.setEnabled(true);
                        districtReg.setEnabled(true);
                        cityReg.setEnabled(true);
                        streetReg.setText("");
                        streetReg.setEnabled(false);
                        selectedStreetReg = null;
                        houseReg.setText("");
                        houseReg.setEnabled(false);
                        selectedHouseReg = null;
                        apartmentReg.setText("");
                        apartmentReg.setEnabled(false);
                        selectedApartmentReg = null;
                    }
                });
                // Without a picked country, every lower selection is set to null and its text is
                // cleared.
                countryReg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedCountryReg = countryListenerReg.GetGeoObject();
                            if (selectedCountryReg == null) {
                                selectedRegionReg = null;
                                regionReg.setText("");
                                selectedDistrictReg = null;
                                districtReg.setText("");
                                selectedCityReg = null;
                                cityReg.setText("");
                                countryReg.setText("");
                                regionReg.setEnabled(false);
                                districtReg.setEnabled(false);
                                cityReg.setEnabled(false);
                                selectedRegionReg = null;
                                regionReg.setText("");
                                selectedDistrictReg = null;
                                districtReg.setText("");
                                selectedCityReg = null;
                                cityReg.setText("");
                                regionReg.setEnabled(true);
                                districtReg.setEnabled(true);
                                cityReg.setEnabled(true);
                                streetReg.setText("");
                                streetReg.setEnabled(false);
                                selectedStreetReg = null;
                                houseReg.setText("");
                                houseReg.setEnabled(false);
                                selectedHouseReg = null;
                                apartmentReg.setText("");
                                apartmentReg.setEnabled(false);
                                selectedApartmentReg = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text



                final GeoObjectListenerOnTextChange apartmentListener = new GeoObjectListenerOnTextChange(activity, apartment, 7, "");
                // The actual-address block repeats the same seven-level chain with its own
                // listeners and with the fields selectedCountry to selectedApartment. Nothing
                // links it to the registration block, so a pick here never changes a registration
                // selection.
                apartment.addTextChangedListener(apartmentListener);
                apartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedApartment = apartmentListener.GeoObjectClick(parent, view, position, id);
                        apartmentListener.SetChanged(true);
                    }
                });
                apartment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            selectedApartment = apartmentListener.GetGeoObject();
                            if (selectedApartment == null){
                                apartment.setText("");
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange houseListener = new GeoObjectListenerOnTextChange(activity, house, 6, "");
                house.addTextChangedListener(houseListener);
                house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same as the registration house pick: apartment opens empty, keyed by the
                        // actual city's tree key, so selectedCity must be set here.
                        selectedHouse = houseListener.GeoObjectClick(parent,view,position,id);
                        houseListener.SetChanged(true);
                        //Pass city tree key to apartmentListener
                        apartmentListener.setTreeKey(selectedCity.TreeKey);

                        //Set empty apartment
                        selectedApartment = null;
                        apartment.setText("");
                        apartment.setEnabled(true);
                    }
                });
                house.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedHouse = houseListener.GetGeoObject();
                            if (selectedHouse == null) {
                                house.setText("");
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange streetListener = new GeoObjectListenerOnTextChange(activity, street, 5, "");
                street.addTextChangedListener(streetListener);
                street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens house under the actual city's key and closes apartment until a
                        // house is picked.
                        selectedStreet = streetListener.GeoObjectClick(parent, view, position, id);
                        streetListener.SetChanged(true);
                        //Pass city tree key to houseListener
                        houseListener.setTreeKey(selectedCity.TreeKey);

                        //Set empty house
                        selectedHouse = null;
                        house.setText("");
                        house.setEnabled(true);
                        selectedApartment = null;
                        apartment.setText("");
                        apartment.setEnabled(false);
                    }
                });
                street.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Dropping the street clears house and apartment.
                        if (!hasFocus) {
                            selectedStreet = streetListener.GetGeoObject();
                            if (selectedStreet == null) {
                                street.setText("");
                                house.setText("");
                                house.setEnabled(false);
                                selectedHouse = null;
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange cityListener = new GeoObjectListenerOnTextChange(activity, city, 4, "");
                city.addTextChangedListener(cityListener);
                city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Re-keys street to the new city and resets everything below it, exactly
                        // as in the registration block.
                        selectedCity = cityListener.GeoObjectClick(parent, view, position, id);
                        cityListener.SetChanged(true);
                        //Pass cities childs to streetListener
                        streetListener.setTreeKey(selectedCity.TreeKey);

                        //Set empty street
                        selectedStreet = null;
                        street.setText("");
                        street.setEnabled(true);
                        selectedHouse = null;
                        house.setText("");
                        house.setEnabled(false);
                        selectedApartment = null;
                        apartment.setText("");
                        apartment.setEnabled(false);
                    }
                });
                city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedCity = cityListener.GetGeoObject();
                            if (selectedCity == null) {
                                city.setText("");
                                street.setText("");
                                street.setEnabled(false);
                                selectedStreet = null;
                                house.setText("");
                                house.setEnabled(false);
                                selectedHouse = null;
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange districtListener = new GeoObjectListenerOnTextChange(activity, district, 3,"");
                district.addTextChangedListener(districtListener);
                district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Narrows the actual city search to the picked district and empties city.
                        selectedDistrict = districtListener.GeoObjectClick(parent,view,position,id);
                        districtListener.SetChanged(true);
                        //Pass districts childs to cityListener
                        cityListener.setTreeKey(selectedDistrict.TreeKey);

                        //Set empty city
                        selectedCity = null;
                        city.setText("");
                        city.setEnabled(true);
                        street.setText("");
                        street.setEnabled(false);
                        selectedStreet = null;
                        house.setText("");
                        house.setEnabled(false);
                        selectedHouse = null;
                        apartment.setText("");
                        apartment.setEnabled(false);
                        selectedApartment = null;
                    }
                });
                district.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            selectedDistrict = districtListener.GetGeoObject();
                            if (selectedDistrict == null){
                                district.setText("");
                                selectedCity = null;
                                city.setText("");
                                street.setText("");
                                street.setEnabled(false);
                                selectedStreet = null;
                                house.setText("");
                                house.setEnabled(false);
                                selectedHouse = null;
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange regionListener = new GeoObjectListenerOnTextChange(activity, region, 2,"");
                region.addTextChangedListener(regionListener);
                region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Keys district and city to the picked region. District and city are
                        // emptied because they may belong to another region.
                        selectedRegion = regionListener.GeoObjectClick(parent,view,position,id);
                        //Pass region childs to districtListener
                        districtListener.setTreeKey(selectedRegion.TreeKey);
                        //Pass city childs to cityListener
                        cityListener.setTreeKey(selectedRegion.TreeKey);


                        //Set empty district and city
                        selectedDistrict = null;
                        district.setText("");
                        selectedCity = null;
                        city.setText("");
                        street.setText("");
                        street.setEnabled(false);
                        selectedStreet = null;
                        house.setText("");
                        house.setEnabled(false);
                        selectedHouse = null;
                        apartment.setText("");
                        apartment.setEnabled(false);
                        selectedApartment = null;
                    }
                });
                region.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            selectedRegion = regionListener.GetGeoObject();
                            if (selectedRegion == null) {
                                region.setText("");
                                selectedDistrict = null;
                                district.setText("");
                                selectedCity = null;
                                city.setText("");
                                street.setText("");
                                street.setEnabled(false);
                                selectedStreet = null;
                                house.setText("");
                                house.setEnabled(false);
                                selectedHouse = null;
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                final GeoObjectListenerOnTextChange countryListener = new GeoObjectListenerOnTextChange(activity, country);
                country.addTextChangedListener(countryListener);
                country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Mirrors the registration country pick for the actual address, opening
                        // region, district and city together.
                        selectedCountry = countryListener.GeoObjectClick(parent,view,position,id);
                        //Pass regions children edit text to regionListener
                        regionListener.setTreeKey(selectedCountry.TreeKey);
                        //Pass district children to districtListeners
                        districtListener.setTreeKey(selectedCountry.TreeKey);
                        //Pass city children to cityListeners
                        cityListener.setTreeKey(selectedCountry.TreeKey);


                        //Set empty region
                        selectedRegion = null;
                        region.setText("");
                        selectedDistrict = null;
                        district.setText("");
                        selectedCity = null;
                        city.setText("");
                        region.setEnabled(true);
                        district.setEnabled(true);
                        city.setEnabled(true);
                        street.setText("");
                        street.setEnabled(false);
                        selectedStreet = null;
                        house.setText("");
                        house.setEnabled(false);
                        selectedHouse = null;
                        apartment.setText("");
                        apartment.setEnabled(false);
                        selectedApartment = null;
                    }
                });
                // Without a picked country, every lower actual-address level is cleared.
                country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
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
                                selectedRegion = null;
                                region.setText("");
                                selectedDistrict = null;
                                district.setText("");
                                selectedCity = null;
                                city.setText("");
                                region.setEnabled(true);
                                district.setEnabled(true);
                                city.setEnabled(true);
                                street.setText("");
                                street.setEnabled(false);
                                selectedStreet = null;
                                house.setText("");
                                house.setEnabled(false);
                                selectedHouse = null;
                                apartment.setText("");
                                apartment.setEnabled(false);
                                selectedApartment = null;
                            }
                        }
                    }
                });
                //Fixes selected object if user change text with item was selected and then click out of autocomplete edit text

                boolean dormitory = sPref.getBoolean("dormitory",false);
                dormitoryCheckBox.setChecked(dormitory);

                // The matches box is also set before its listener exists. For a ticked box, the
                // actual block is hidden by the else branch of the restore further down.
                boolean addressMatches = sPref.getBoolean("addressMatches", false);
                addressCheckBox.setChecked(addressMatches); // is location registration address will match physical address?

                //Get all strings from SharedPreferences for other editable edit texts and set information to them
                boolean emailRepeat = sPref.getBoolean("emailRepeat", false);
                // The confirmation is prefilled only when the saved emailRepeat flag is true,
                // which Next writes only when both fields matched.
                String emailValue = sPref.getString("email", "");
                if (!emailValue.equals("")){
                    email.setText(emailValue);
                    if (emailRepeat){
                        email_repeat.setText(emailValue);
                    }
                }
                // An empty saved value leaves the field untouched, showing its hint.
                String workPlaceValue = sPref.getString("workPlace", "");
                if (!workPlaceValue.equals("")){
                    workPlace.setText(workPlaceValue);
                }

                // Restores the registration chain top-down. A level counts as saved when its name
                // is non-empty, because Next writes an empty name and Id 0 for a null selection.
                // The restored object is also handed to the listener, since the focus handler
                // replaces selectedCountryReg with whatever GetGeoObject returns.
                if (!"".equals(sPref.getString("countryRegName", ""))) {
                    selectedCountryReg = new GeoObject(sPref.getInt("countryRegId", 0), sPref.getString("countryRegName", ""), sPref.getString("countryRegTreeKey", ""));
                    countryReg.setText(selectedCountryReg.Name);
                    countryListenerReg.SetGeoObject(selectedCountryReg);
                    countryListenerReg.StopRequest();

                    // Each restored level rewrites the tree keys of the levels below it, so the
                    // deepest restored ancestor wins. Example: country and region saved, district
                    // not; the city listener ends up keyed by the region.
                    regionListenerReg.setTreeKey(selectedCountryReg.TreeKey);
                    districtListenerReg.setTreeKey(selectedCountryReg.TreeKey);
                    cityListenerReg.setTreeKey(selectedCountryReg.TreeKey);
                    // A restored level opens the levels below it, as a pick does.
                    regionReg.setEnabled(true);
                    districtReg.setEnabled(true);
                    cityReg.setEnabled(true);
                }

                if (!"".equals(sPref.getString("regionRegName", ""))) {
                    selectedRegionReg = new GeoObject(sPref.getInt("regionRegId", 0), sPref.getString("regionRegName", ""), sPref.getString("regionRegTreeKey", ""));
                    regionReg.setText(selectedRegionReg.Name);
                    regionListenerReg.SetGeoObject(selectedRegionReg);
                    regionListenerReg.StopRequest();

                    districtListenerReg.setTreeKey(selectedRegionReg.TreeKey);
                    cityListenerReg.setTreeKey(selectedRegionReg.TreeKey);
                }

                if (!"".equals(sPref.getString("districtRegName", ""))) {
                    selectedDistrictReg = new GeoObject(sPref.getInt("districtRegId", 0), sPref.getString("districtRegName", ""), sPref.getString("districtRegTreeKey", ""));
                    districtReg.setText(selectedDistrictReg.Name);
                    districtListenerReg.SetGeoObject(selectedDistrictReg);
                    districtListenerReg.StopRequest();

                    cityListenerReg.setTreeKey(selectedDistrictReg.TreeKey);
                }

                // A restored city opens street, matching what a city pick does.
                if (!"".equals(sPref.getString("cityRegName", ""))) {
                    selectedCityReg = new GeoObject(sPref.getInt("cityRegId", 0), sPref.getString("cityRegName", ""), sPref.getString("cityRegTreeKey", ""));
                    cityReg.setText(selectedCityReg.Name);
                    cityListenerReg.SetGeoObject(selectedCityReg);
                    cityListenerReg.StopRequest();

                    streetListenerReg.setTreeKey(selectedCityReg.TreeKey);
                    streetReg.setEnabled(true);
                }

                if (!"".equals(sPref.getString("streetRegName", ""))) {
                    selectedStreetReg = new GeoObject(sPref.getInt("streetRegId", 0), sPref.getString("streetRegName", ""), sPref.getString("streetRegTreeKey", ""));
                    streetReg.setText(selectedStreetReg.Name);
                    streetListenerReg.SetGeoObject(selectedStreetReg);
                    streetListenerReg.StopRequest();

                    houseListenerReg.setTreeKey(selectedStreetReg.TreeKey);
                    houseReg.setEnabled(true);
                }

                if (!"".equals(sPref.getString("houseRegName", ""))) {
                    selectedHouseReg = new GeoObject(sPref.getInt("houseRegId", 0), sPref.getString("houseRegName", ""), sPref.getString("houseRegTreeKey", ""));
                    houseReg.setText(selectedHouseReg.Name);
                    houseListenerReg.SetGeoObject(selectedHouseReg);
                    houseListenerReg.StopRequest();
                    apartmentListenerReg.setTreeKey(selectedHouseReg.TreeKey);
                    apartmentReg.setEnabled(true);
                }

                // Apartment has no lower level, so it restores only its own text and object.
                if (!"".equals(sPref.getString("apartmentRegName", ""))) {
                    selectedApartmentReg = new GeoObject(sPref.getInt("apartmentRegId", 0), sPref.getString("apartmentRegName", ""), sPref.getString("apartmentRegTreeKey", ""));
                    apartmentReg.setText(selectedApartmentReg.Name);
                    apartmentListenerReg.SetGeoObject(selectedApartmentReg);
                    apartmentListenerReg.StopRequest();
                }

                // The actual address is restored only when it was entered separately. With
                // matching addresses the block is hidden instead, and its saved keys are ignored.
                if (!addressMatches) {
                    if (!"".equals(sPref.getString("countryName", ""))) {
                        selectedCountry = new GeoObject(sPref.getInt("countryId", 0), sPref.getString("countryName", ""), sPref.getString("countryTreeKey", ""));
                        country.setText(selectedCountry.Name);
                        countryListener.SetGeoObject(selectedCountry);
                        countryListener.StopRequest();

                        regionListener.setTreeKey(selectedCountry.TreeKey);
                        districtListener.setTreeKey(selectedCountry.TreeKey);
                        cityListener.setTreeKey(selectedCountry.TreeKey);
                        // A restored level opens the levels below it, as a pick does.
                        region.setEnabled(true);
                        district.setEnabled(true);
                        city.setEnabled(true);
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

                        streetListener.setTreeKey(selectedCity.TreeKey);
                        street.setEnabled(true);
                    }

                    if (!"".equals(sPref.getString("streetName", ""))) {
                        selectedStreet = new GeoObject(sPref.getInt("streetId", 0), sPref.getString("streetName", ""), sPref.getString("streetTreeKey", ""));
                        street.setText(selectedStreet.Name);
                        streetListener.SetGeoObject(selectedStreet);
                        streetListener.StopRequest();

                        houseListener.setTreeKey(selectedStreet.TreeKey);
                        house.setEnabled(true);
                    }

                    if (!"".equals(sPref.getString("houseName", ""))) {
                        selectedHouse = new GeoObject(sPref.getInt("houseId", 0), sPref.getString("houseName", ""), sPref.getString("houseTreeKey", ""));
                        house.setText(selectedHouse.Name);
                        houseListener.SetGeoObject(selectedHouse);
                        houseListener.StopRequest();
                        apartmentListener.setTreeKey(selectedHouse.TreeKey);
                        apartment.setEnabled(true);
                    }

                    if (!"".equals(sPref.getString("apartmentName", ""))) {
                        selectedApartment = new GeoObject(sPref.getInt("apartmentId", 0), sPref.getString("apartmentName", ""), sPref.getString("apartmentTreeKey", ""));
                        apartment.setText(selectedApartment.Name);
                        apartmentListener.SetGeoObject(selectedApartment);
                        apartmentListener.StopRequest();
                    }
                }else{
                    address_include.setVisibility(View.GONE);
                }

                //First push
                String comments = sPref.getString("comments", null);
                if (comments != null) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(comments);
                    commentsArrayList = new Gson().fromJson(comments, new TypeToken<List<String>>(){}.getType());
                }
                //Second push
                final String phones = sPref.getString("phones", null);
                // Saved phones rebuild the phone groups: entry 0 goes into the static fields, and
                // every later entry gets a new separator, phone and comment appended to phoneLL.
                // Comments are read at the same index, so the comment list must hold at least as
                // many entries as the phone list.
                if (phones != null) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(phones);
                    phonesArrayList = new Gson().fromJson(phones, new TypeToken<List<String>>(){}.getType());
                    if (phonesArrayList != null && phonesArrayList.size() != 0) {
                        for (int phoneIndex = 0; phoneIndex < phonesArrayList.size(); phoneIndex++) {
                            if (phoneIndex == 0) {
                                generalPhoneEdit.setText(phonesArrayList.get(phoneIndex));
                                comment.setText(commentsArrayList.get(phoneIndex));
                            } else {
                                // Built the same way as in the add_phone handler, so restored
                                // groups and newly added groups look alike.
                                EditText phone = new EditText(activity);
                                phone.setBackground(getDrawable(R.drawable.application_edit_text));
                                phone.setTextColor(getColor(R.color.black));
                                phone.setHintTextColor(getColor(R.color.gray_light));
                                phone.setHint(getString(R.string.phone_number));
                                phone.setInputType(InputType.TYPE_CLASS_PHONE);

                                EditText commentGeneral = new EditText(activity);
                                commentGeneral.setBackground(getDrawable(R.drawable.application_edit_text));
                                commentGeneral.setTextColor(getColor(R.color.black));
                                commentGeneral.setHintTextColor(getColor(R.color.gray_light));
                                commentGeneral.setHint(getString(R.string.comment));

                                View itemView = new View(activity);
                                itemView.setBackgroundColor(getColor(R.color.black));
                                // A separator one dp tall, converted to pixels by dpToPx.
                                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));

                                phone.setText(phonesArrayList.get(phoneIndex));
                                commentGeneral.setText(commentsArrayList.get(phoneIndex));
                                // The order separator, phone, comment matters, because Next finds
                                // a comment as the next EditText after its phone in phoneLL.
                                phoneLL.addView(itemView);
                                phoneLL.addView(phone);
                                phoneLL.addView(commentGeneral);
                                phonesEditTextArrayList.add(phone);
                            }
                        }
                    }
                }

                //from ValidateListenerOnTextChange
                ValidateListenerOnTextChange countryRegValidateListener = new ValidateListenerOnTextChange(activity, countryReg, 2, 100, true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                countryReg.addTextChangedListener(countryRegValidateListener);
                ValidateListenerOnTextChange regionRegValidateListener = new ValidateListenerOnTextChange(activity, regionReg, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                regionReg.addTextChangedListener(regionRegValidateListener);
                ValidateListenerOnTextChange districtRegValidateListener = new ValidateListenerOnTextChange(activity, districtReg, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                districtReg.addTextChangedListener(districtRegValidateListener);
                ValidateListenerOnTextChange cityRegValidateListener = new ValidateListenerOnTextChange(activity, cityReg, 2, 100, true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                cityReg.addTextChangedListener(cityRegValidateListener);
                ValidateListenerOnTextChange streetRegValidateListener = new ValidateListenerOnTextChange(activity, streetReg, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                streetReg.addTextChangedListener(streetRegValidateListener);

                // The same validators for the actual block. These are the instances that the
                // matches checkbox detaches and reattaches.
                ValidateListenerOnTextChange countryValidateListener = new ValidateListenerOnTextChange(activity, country, 2, 100, true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                country.addTextChangedListener(countryValidateListener);
                ValidateListenerOnTextChange regionValidateListener = new ValidateListenerOnTextChange(activity, region, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                region.addTextChangedListener(regionValidateListener);
                ValidateListenerOnTextChange districtValidateListener = new ValidateListenerOnTextChange(activity, district, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                district.addTextChangedListener(districtValidateListener);
                ValidateListenerOnTextChange cityValidateListener = new ValidateListenerOnTextChange(activity, city, 2, 100, true, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                city.addTextChangedListener(cityValidateListener);
                ValidateListenerOnTextChange streetValidateListener = new ValidateListenerOnTextChange(activity, street, 2, 100, false, "[a-zA-Zа-яА-ЯёЁ0-9\\s.-]*", PATTERN_NAME_ERROR);
                street.addTextChangedListener(streetValidateListener);

                ValidateListenerOnTextChange emailListener = new ValidateListenerOnTextChange(activity, email, "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+", getString(R.string.email_invalid));
                email.addTextChangedListener(emailListener);
                email_repeat.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        if (email_repeat.getText().toString().trim().equals("")){
                            if (errorEmailRepeat == null && errorVisibility){
                                errorEmailRepeat = setEditTextError(activity, email_repeat, "");
                            }
                        }else{
                            if (errorEmailRepeat != null) {
                                removeError(errorEmailRepeat);
                                errorEmailRepeat = null;
                            }
                            //if was error(empty) and user write something, remove empty error message
                            if (!email.getText().toString().trim().equals(s.toString().trim())){
                                if (errorEmailRepeat == null && errorVisibility){
                                    errorEmailRepeat = setEditTextError(activity, email_repeat, getString(R.string.email_repeat_error));
                                }
                            }else{
                                if (errorEmailRepeat != null) {
                                    removeError(errorEmailRepeat);
                                    errorEmailRepeat = null;
                                }
                                //if was error and user write correct email repeat then remove error
                            }
                        }
                    }

                    // Required by TextWatcher; nothing happens before or during a change.
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,int before, int count) {
                    }
                });
                // Only the first phone gets a validator, and only its result counts in the Next
                // check. Added phones are only filtered for being non-empty when collected.
                ValidateListenerOnTextChange phoneListener = new ValidateListenerOnTextChange(activity, generalPhoneEdit);
                generalPhoneEdit.addTextChangedListener(phoneListener);
                // When ticked, the actual address block is hidden and its validators are detached;
                // unticking attaches the same validator instances again.
                addressCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked){
                        address_include.setVisibility(View.GONE);
                        country.removeTextChangedListener(countryValidateListener);
                        region.removeTextChangedListener(regionValidateListener);
                        district.removeTextChangedListener(districtValidateListener);
                        city.removeTextChangedListener(cityValidateListener);
                        street.removeTextChangedListener(streetValidateListener);
                    }
                    else{
                        address_include.setVisibility(View.VISIBLE);
                        // Removed first: a box restored as ticked still has them attached.
                        country.removeTextChangedListener(countryValidateListener);
                        region.removeTextChangedListener(regionValidateListener);
                        district.removeTextChangedListener(districtValidateListener);
                        city.removeTextChangedListener(cityValidateListener);
                        street.removeTextChangedListener(streetValidateListener);
                        country.addTextChangedListener(countryValidateListener);
                        region.addTextChangedListener(regionValidateListener);
                        district.addTextChangedListener(districtValidateListener);
                        city.addTextChangedListener(cityValidateListener);
                        street.addTextChangedListener(streetValidateListener);
                    }
                });
                // Example: with one phone typed, a tap adds phone 2; tapping again while phone 2
                // is blank adds nothing.
                add_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last phone field is the last one listed (an error view may sit
                        // after it in phoneLL). A new group is added only when that phone is
                        // non-empty.
                        EditText lastPhone = phonesEditTextArrayList.get(phonesEditTextArrayList.size() - 1);
                        if (!lastPhone.getText().toString().trim().equals("")) {
                            EditText phone = new EditText(activity);
                            phone.setBackground(getDrawable(R.drawable.application_edit_text));
                            phone.setTextColor(getColor(R.color.black));
                            phone.setHintTextColor(getColor(R.color.gray_light));
                            phone.setHint(getString(R.string.phone_number));
                            phone.setInputType(InputType.TYPE_CLASS_PHONE);

                            EditText commentGeneral = new EditText(activity);
                            commentGeneral.setBackground(getDrawable(R.drawable.application_edit_text));
                            commentGeneral.setTextColor(getColor(R.color.black));
                            commentGeneral.setHintTextColor(getColor(R.color.gray_light));
                            commentGeneral.setHint(getString(R.string.comment));

                            View itemView = new View(activity);
                            itemView.setBackgroundColor(getColor(R.color.black));
                            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));

                            // Appended at the end of phoneLL in the order that Next relies on when
                            // it pairs comments with phones.
                            phoneLL.addView(itemView);
                            phoneLL.addView(phone);
                            phoneLL.addView(commentGeneral);
                            phonesEditTextArrayList.add(phone);
                        }
                    }
                });
                // Next saves everything before judging, so input is kept even when the step fails.
                // In order it turns on error display, checks the confirmation, collects phones and
                // comments, writes PrefStep8, computes the verdict, writes it to PrefApplication,
                // then closes or shows the notice.
                buttonToStep9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //on next push all should be checked with visible errors, if error
                        boolean addressMatchesValue = addressCheckBox.isChecked();
                        // From here on the email watcher and the spinner listeners add errors as
                        // well as remove them. Nothing in this activity sets the flag back to
                        // false.
                        errorVisibility = true;
                        emailListener.SetErrorVisibility(errorVisibility);
                        phoneListener.SetErrorVisibility(errorVisibility);

                        // The registration validators are always switched to show errors, the
                        // actual-address ones only while that block is shown.
                        countryRegValidateListener.SetErrorVisibility(errorVisibility);
                        districtRegValidateListener.SetErrorVisibility(errorVisibility);
                        regionRegValidateListener.SetErrorVisibility(errorVisibility);
                        cityRegValidateListener.SetErrorVisibility(errorVisibility);
                        streetRegValidateListener.SetErrorVisibility(errorVisibility);
                        if (!addressMatchesValue){
                            countryValidateListener.SetErrorVisibility(errorVisibility);
                            districtValidateListener.SetErrorVisibility(errorVisibility);
                            regionValidateListener.SetErrorVisibility(errorVisibility);
                            cityValidateListener.SetErrorVisibility(errorVisibility);
                            streetValidateListener.SetErrorVisibility(errorVisibility);
                        }
                        //Email repeat
                        boolean emailRepeatValue;
                        // Checked here as well as in the watcher, so a confirmation that was never
                        // edited still gets its error on Next. Existing error views are kept
                        // rather than replaced.
                        if (email_repeat.getText().toString().trim().equals("")){
                            if (errorEmailRepeat == null) {
                                errorEmailRepeat = setEditTextError(activity, email_repeat, "");
                            }
                            emailRepeatValue = false;
                        }else{
                            if (!email.getText().toString().trim().equals(email_repeat.getText().toString().trim())){
                                if (errorEmailRepeat == null) {
                                    errorEmailRepeat = setEditTextError(activity, email_repeat, getString(R.string.email_repeat_error));
                                }
                                emailRepeatValue = false;
                            }else{
                                emailRepeatValue = true;
                            }
                        }

                        //Collect phones and the comments that follow them
                        phonesArrayList = new ArrayList<>();
                        commentsArrayList = new ArrayList<>();
                        for (EditText phoneEdit: phonesEditTextArrayList) {
                            // An empty phone is skipped with its comment, so phones[i] and
                            // comments[i] stay pairs.
                            if (phoneEdit.getText().toString().trim().equals("")) continue;
                            // Numbers are stored trimmed.
                            phonesArrayList.add(phoneEdit.getText().toString().trim());
                            // Finds the phone's position in phoneLL and reads the comment after
                            // it, passing over an error view that may sit between the two.
                            for (int j = 0; j < phoneLL.getChildCount()-1; j++) {
                                // Example: children [phone1, comment1, separator, phone2,
                                // comment2]; for phone2 at index 3, j becomes 4 and comment2 is
                                // taken.
                                if (phoneLL.getChildAt(j) == phoneEdit){
                                    j+=1;
                                    while (!(phoneLL.getChildAt(j) instanceof EditText)) j++;
                                    EditText getComment = (EditText) phoneLL.getChildAt(j);

                                    if (getComment != null) {
                                        String value = getComment.getText().toString().trim();
                                        commentsArrayList.add(value);
                                    }
                                    break;
                                }
                            }
                        }
                        //After transaction to previous activity should be rewrited shared preferences values

                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putBoolean("dormitory",dormitoryCheckBox.isChecked());
                        // Records whether the confirmation matched; the email itself is saved even
                        // when it is invalid or unconfirmed.
                        ed.putBoolean("emailRepeat", emailRepeatValue);

                        ed.putString("email", email.getText().toString());
                        // Nationality and foreign language are saved only when a real item is
                        // picked. Otherwise the saved value is removed, a spinner error is shown
                        // and the step does not pass (firstPageIsCorrect below).
                        if (selectedNationality != null && selectedNationality.Id != 0) {
                            ed.putInt("nationalityId", selectedNationality.Id);
                            ed.putString("nationalityName", selectedNationality.Name);
                        }else{
                            ed.remove("nationalityId").remove("nationalityName");
                            // The spinner error is added once. A later real pick removes it
                            // through the spinner listener.
                            if (nationalityError == null){
                                nationalityError = setSpinnerError(activity, nationalitySpinner);
                            }
                        }
                        if (selectedForeignLanguage != null && selectedForeignLanguage.Id != 0) {
                            ed.putInt("foreignLanguageId", selectedForeignLanguage.Id);
                            ed.putString("foreignLanguageName", selectedForeignLanguage.Name);
                        }else{
                            ed.remove("foreignLanguageId").remove("foreignLanguageName");
                            if (foreignLanguageError == null){
                                foreignLanguageError = setSpinnerError(activity, foreignLanguageSpinner);
                            }
                        }
                        // Trimmed work place, empty when nothing is typed.
                        ed.putString("workPlace",workPlace.getText()==null?"":workPlace.getText().toString().trim());

                        ed.putBoolean("addressMatches", addressCheckBox.isChecked());

                        //reg
                        ed.putString("countryRegName", selectedCountryReg == null ? "" : selectedCountryReg.Name);
                        ed.putInt("countryRegId", selectedCountryReg == null ? 0 : selectedCountryReg.Id);
                        ed.putString("countryRegTreeKey", selectedCountryReg == null ? "" : selectedCountryReg.TreeKey);

                        ed.putString("regionRegName", selectedRegionReg == null ? "" : selectedRegionReg.Name);
                        ed.putInt("regionRegId", selectedRegionReg == null ? 0 : selectedRegionReg.Id);
                        ed.putString("regionRegTreeKey", selectedRegionReg == null ? "" : selectedRegionReg.TreeKey);

                        ed.putString("districtRegName", selectedDistrictReg == null ? "" : selectedDistrictReg.Name);
                        ed.putInt("districtRegId", selectedDistrictReg == null ? 0 : selectedDistrictReg.Id);
                        ed.putString("districtRegTreeKey", selectedDistrictReg == null ? "" : selectedDistrictReg.TreeKey);

                        ed.putString("cityRegName", selectedCityReg == null ? "" : selectedCityReg.Name);
                        ed.putInt("cityRegId", selectedCityReg == null ? 0 : selectedCityReg.Id);
                        ed.putString("cityRegTreeKey", selectedCityReg == null ? "" : selectedCityReg.TreeKey);

                        ed.putString("streetRegName", selectedStreetReg == null ? "" : selectedStreetReg.Name);
                        ed.putInt("streetRegId", selectedStreetReg == null ? 0 : selectedStreetReg.Id);
                        ed.putString("streetRegTreeKey", selectedStreetReg == null ? "" : selectedStreetReg.TreeKey);

                        ed.putString("houseRegName", selectedHouseReg == null ? "" : selectedHouseReg.Name);
                        ed.putInt("houseRegId", selectedHouseReg == null ? 0 : selectedHouseReg.Id);
                        ed.putString("houseRegTreeKey", selectedHouseReg == null ? "" : selectedHouseReg.TreeKey);

                        ed.putString("apartmentRegName", selectedApartmentReg == null ? "" : selectedApartmentReg.Name);
                        ed.putInt("apartmentRegId", selectedApartmentReg == null ? 0 : selectedApartmentReg.Id);
                        ed.putString("apartmentRegTreeKey", selectedApartmentReg == null ? "" : selectedApartmentReg.TreeKey);
                        //reg

                        //address
                        if (!addressMatchesValue) {
                            ed.putString("countryName", selectedCountry == null ? "" : selectedCountry.Name);
                            ed.putInt("countryId", selectedCountry == null ? 0 : selectedCountry.Id);
                            ed.putString("countryTreeKey", selectedCountry == null ? "" : selectedCountry.TreeKey);

                            ed.putString("regionName", selectedRegion == null ? "" : selectedRegion.Name);
                            ed.putInt("regionId", selectedRegion == null ? 0 : selectedRegion.Id);
                            ed.putString("regionTreeKey", selectedRegion == null ? "" : selectedRegion.TreeKey);

                            ed.putString("districtName", selectedDistrict == null ? "" : selectedDistrict.Name);
                            ed.putInt("districtId", selectedDistrict == null ? 0 : selectedDistrict.Id);
                            ed.putString("districtTreeKey", selectedDistrict == null ? "" : selectedDistrict.TreeKey);

                            ed.putString("cityName", selectedCity == null ? "" : selectedCity.Name);
                            ed.putInt("cityId", selectedCity == null ? 0 : selectedCity.Id);
                            ed.putString("cityTreeKey", selectedCity == null ? "" : selectedCity.TreeKey);

                            ed.putString("streetName", selectedStreet == null ? "" : selectedStreet.Name);
                            ed.putInt("streetId", selectedStreet == null ? 0 : selectedStreet.Id);
                            ed.putString("streetTreeKey", selectedStreet == null ? "" : selectedStreet.TreeKey);

                            ed.putString("houseName", selectedHouse == null ? "" : selectedHouse.Name);
                            ed.putInt("houseId", selectedHouse == null ? 0 : selectedHouse.Id);
                            ed.putString("houseTreeKey", selectedHouse == null ? "" : selectedHouse.TreeKey);

                            ed.putString("apartmentName", selectedApartment == null ? "" : selectedApartment.Name);
                            ed.putInt("apartmentId", selectedApartment == null ? 0 : selectedApartment.Id);
                            ed.putString("apartmentTreeKey", selectedApartment == null ? "" : selectedApartment.TreeKey);
                            //address
                        }
                        // Phones and comments are always written, so clearing every phone
                        // replaces the old saved lists.
                        ed.putString("phones", new Gson().toJson(phonesArrayList));
                        ed.putString("comments", new Gson().toJson(commentsArrayList));
                        // commit writes synchronously, before the verdict is computed and the
                        // activity may finish.
                        ed.commit(); //write current changes

                        boolean firstPageIsCorrect = false;
                        // Registration requires a picked country and city, valid text at all five
                        // validated levels, a matching confirmed email, a valid email, a valid
                        // first phone, and a picked nationality and foreign language.
                        if (countryRegValidateListener.GetValidate()
                                && regionRegValidateListener.GetValidate()
                                && districtRegValidateListener.GetValidate()
                                && cityRegValidateListener.GetValidate()
                                && streetRegValidateListener.GetValidate()
                                && selectedCountryReg != null
                                && selectedCityReg != null
                                && emailRepeatValue
                                && emailListener.GetValidate()
                                && phoneListener.GetValidate()
                                && selectedNationality != null && selectedNationality.Id != 0
                                && selectedForeignLanguage != null && selectedForeignLanguage.Id != 0){
                            firstPageIsCorrect = true;
                        }

                        // && binds tighter than ||, so the condition reads addressMatchesValue ||
                        // (all the rest). A ticked box passes without looking at the actual
                        // address.
                        boolean factAddressValidate;
                        if (addressMatchesValue || countryValidateListener.GetValidate()
                                && regionValidateListener.GetValidate()
                                && districtValidateListener.GetValidate()
                                && cityValidateListener.GetValidate()
                                && streetValidateListener.GetValidate()
                                && selectedCountry != null
                                && selectedCity != null){
                            factAddressValidate = true;
                        }else{
                            factAddressValidate = false;
                        }

                        // The step passes only if both the main checks and the actual-address
                        // check pass.
                        firstPageIsCorrect = firstPageIsCorrect && factAddressValidate;

                        // The verdict is written on every press, so a failing press replaces an
                        // earlier true.
                        SharedPreferences.Editor ed2 = sPrefApplication.edit();
                        ed2.putBoolean("step8_validation", firstPageIsCorrect);
                        ed2.commit();
                        //If first page of data is correct
                        if (firstPageIsCorrect) {
                            // The result intent is empty: the caller learns only RESULT_OK, and
                            // the data itself is in preferences.
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }else{
                            // On failure the activity stays open with the notice shown, alongside
                            // the field errors raised by the validators and checks above.
                            findViewById(R.id.correct_mistakes).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
        // Runs the wiring on the current thread, so it finishes before the downloads below start.
        thread.run();


        // Called from onCreate on the UI thread, runOnUiThread runs this at once. The request
        // itself is made asynchronous by enqueue.
        activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            //Async load nationality
            OkHttpClient client = new OkHttpClient();

            // Form-encoded POST body carrying lang, taken from the app's string resources.
            FormBody body = new FormBody.Builder()
                .add("lang", getString(R.string.application_language))
            .build();


            okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://admission.example/Admission/GetNationalty")
                    .post(body) //Attach body to request
                    .tag("getNationalityList")
                .build();

            // enqueue runs the call on OkHttp's worker threads and calls back there, which is why
            // views are touched only inside runOnUiThread below.
            client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, nationalityLoad stays false and loadFailed hides the
                // loading layout with a message.
                e.printStackTrace();
                loadFailed(activity, loadCL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status closes the response and counts as a load failure, leaving
                // nationalityLoad false.
                if (response.isSuccessful()) {
                    // The body is read into a string on the worker thread. requireNonNull throws
                    // if the body is null.
                    final String myResponse = Objects.requireNonNull(response.body()).string();

                    activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects a JSON array of objects with an integer Id and a string
                            // Name. A missing key or an unparsable value throws JSONException and
                            // ends in loadFailed.
                            JSONArray nationalityLists = new JSONArray(myResponse);
                            nationalityList = new ArrayList<>();
                            // Placeholder with Id 0 at index 0, which both the selection listener
                            // and Next treat as no choice.
                            nationalityList.add(new StandartObject(0, getString(R.string.nationality)));
                            for (int i = 0; i < nationalityLists.length(); i++){
                                JSONObject nationality = nationalityLists.getJSONObject(i);

                                int Id = nationality.getInt("Id");
                                String Name = nationality.getString("Name").trim();

                                nationalityList.add(new StandartObject(Id, Name));
                            }
                            StandartObjectArrayAdapter nationalityAAV = new StandartObjectArrayAdapter(activity, R.layout.application_list_item
                                    , nationalityList);

                            nationalitySpinner.setAdapter(nationalityAAV);

                            // Position 0 clears the choice and, once Next has been pressed, shows
                            // the spinner error. Any other position removes the error and stores
                            // the item. The selected item's text is recoloured either way.
                            nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> spin, View view, int position, long l) {
                                    if (position != 0) { //because first item is the placeholder
                                        if (nationalityError != null){
                                            removeError(nationalityError);
                                            nationalityError = null;
                                        }

                                        // The adapter holds StandartObject items, so the picked
                                        // entry comes back with its Id and Name.
                                        selectedNationality = (StandartObject) spin.getItemAtPosition(position);
                                    }else{
                                        if (nationalityError == null && errorVisibility){
                                            nationalityError = setSpinnerError(activity, nationalitySpinner);
                                        }

                                        selectedNationality = null;
                                    }
                                    ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {}
                            });

                            // Restores the saved nationality by Id; the saved name is carried only
                            // in this temporary object. Example: saved Id 12 at list index 5
                            // selects index 5. If the Id is not in the list, no selection is made.
                            final int nationalityId = sPref.getInt("nationalityId", 0);
                            final String nationalityName = sPref.getString("nationalityName", null);
                            if (nationalityId != 0) {
                                selectedNationality = new StandartObject(nationalityId, nationalityName);
                            }

                            if (selectedNationality != null) {
                                int i = 0;
                                for (StandartObject obj : nationalityList) {
                                    // Objects.equals compares the boxed Ids by value.
                                    if (Objects.equals(obj.Id, selectedNationality.Id)) {
                                        nationalitySpinner.setSelection(i);
                                    }
                                    i++;
                                }
                            }
                            // Set only after a successful parse. A JSONException leaves the flag
                            // false, and loadFailed hides the loading layout with a message.
                            nationalityLoad = true;
                            // Hides the overlay only if the language list has loaded too.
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

        // Loads the foreign-language list with the same request shape, placeholder, listener and
        // restore logic as nationality, but into its own fields and flag.
        activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            //Async load foreign language
            OkHttpClient client = new OkHttpClient();

            FormBody body = new FormBody.Builder()
                .add("lang", getString(R.string.application_language))
            .build();

        // POST with the same lang form body as the nationality request.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://admission.example/Admission/GetEducationLanguage")
                .post(body)
                .tag("getForeignLanguageList")
        .build();

        client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        loadFailed(activity, loadCL);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
        // A non-success status closes the response and leaves foreignLanguageLoad false.
        if (response.isSuccessful()) {
        final String myResponse = Objects.requireNonNull(response.body()).string();

        activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        try {
        // Same JSON shape as nationality: an array of objects with Id and Name.
        JSONArray foreignLanguageLists = new JSONArray(myResponse);

        foreignLanguageList = new ArrayList<>();
        // Placeholder with Id 0 at index 0, treated as no choice.
        foreignLanguageList.add(new StandartObject(0, getString(R.string.foreign_language)));
        for (int i = 0; i < foreignLanguageLists.length(); i++){
        JSONObject foreignLanguage = foreignLanguageLists.getJSONObject(i);

        int Id = foreignLanguage.getInt("Id");
        String Name = foreignLanguage.getString("Name").trim();

        foreignLanguageList.add(new StandartObject(Id, Name));
        }
        StandartObjectArrayAdapter foreignLanguageAAV = new StandartObjectArrayAdapter(activity, R.layout.application_list_item
                , foreignLanguageList);

        foreignLanguageSpinner.setAdapter(foreignLanguageAAV);

        // Mirrors the nationality listener for selectedForeignLanguage and foreignLanguageError.
        foreignLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spin, View view, int position, long l) {
                if (position != 0) { //because first item is the placeholder
                    if (foreignLanguageError != null){
                        removeError(foreignLanguageError);
                        foreignLanguageError = null;
                    }

                    selectedForeignLanguage = (StandartObject) spin.getItemAtPosition(position);
                }else{
                    if (foreignLanguageError == null && errorVisibility){
                        foreignLanguageError = setSpinnerError(activity, foreignLanguageSpinner);
                    }

                    selectedForeignLanguage = null;
                }
                ((TextView) view).setTextColor(activity.getColor(R.color.button_blue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Restores the saved language by Id. If there is no match, the spinner stays on its
        // current item.
        final int foreignLanguageId = sPref.getInt("foreignLanguageId", 0);
        final String foreignLanguageName = sPref.getString("foreignLanguageName", null);
        if (foreignLanguageId != 0) {
            selectedForeignLanguage = new StandartObject(foreignLanguageId, foreignLanguageName);
        }

        if (selectedForeignLanguage != null) {
            int i = 0;
            for (StandartObject obj : foreignLanguageList) {
                if (Objects.equals(obj.Id, selectedForeignLanguage.Id)) {
                    foreignLanguageSpinner.setSelection(i);
                }
                i++;
            }
        }
            // Set only after parsing succeeds. offLoadScreen hides the overlay only if nationality
            // has loaded too.
            foreignLanguageLoad = true;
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

    /**
     * Called by both loaders, so whichever finishes second hides the overlay. Both calls run on
     * the UI thread, so the two flags are read and written without overlap. INVISIBLE hides the
     * overlay but keeps its space in the layout.
     */
    private void offLoadScreen() {
        if (nationalityLoad && foreignLanguageLoad) {
            loadCL.setVisibility(View.INVISIBLE);
        }
    }
}
