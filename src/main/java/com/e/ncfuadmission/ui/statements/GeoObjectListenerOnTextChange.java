/*
 * Watches an address AutoCompleteTextView and looks up suggestions for one address part from a
 * backend. Each edit cancels running lookups tagged addressRequest. When the text has at least two
 * characters or is the single digit 1, the edit also restarts a 700 ms Timer. When the timer
 * fires, the UI thread posts the trimmed text, a count of 5, addressPart and treeKey as a form and
 * shows the ProgressBar. On success it parses a JSON array into GeoObjects, attaches a new
 * GeoObjectArrayAdapter and opens the drop-down. GeoObjectClick records the picked item and
 * cancels running lookups.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class GeoObjectListenerOnTextChange implements TextWatcher {
    /**
     * Recreated for every lookup; cancelling only reaches calls of the latest client.
     */
    private OkHttpClient client;
    private AutoCompleteTextView autoCompleteTV;
    private Context context;
    /**
     * Debounce timer; each qualifying edit cancels the previous one.
     */
    private Timer timer;
    private ArrayList<GeoObject> geoObjectList = new ArrayList<>();
    private Activity activity;
    /**
     * Sent as "TreeKey"; empty unless given to the constructor or set later.
     */
    private String treeKey;
    /**
     * Sent as "part"; it is 1 when the two-argument constructor is used.
     */
    private int addressPart;
    private JSONArray requestAnswer;
    private ArrayAdapter<GeoObject> adapter;
    private ProgressBar pb;
    /**
     * The item picked from the drop-down, or null while none is picked.
     */
    private GeoObject selectedGeoObject;
    /**
     * Set through SetChanged and cleared when the text stops matching the picked name; this class
     * never reads it for its own work.
     */
    private boolean changed = false;

    public GeoObjectListenerOnTextChange(Activity activity, AutoCompleteTextView autoCompleteTV) {
        this.activity = activity;
        this.autoCompleteTV = autoCompleteTV;
        treeKey = "";
        addressPart = 1;
        // The application context is used for the adapter, drawables and toasts.
        context = activity.getApplicationContext();
        RelativeLayout relativeLayout = (RelativeLayout) autoCompleteTV.getParent();
        // The field's parent must hold the ProgressBar at child index 1.
        pb = (ProgressBar) relativeLayout.getChildAt(1);
    }

    public GeoObjectListenerOnTextChange(Activity activity, AutoCompleteTextView autoCompleteTV, int addressPart, String treeKey) {
        this.activity = activity;
        this.autoCompleteTV = autoCompleteTV;
        this.addressPart = addressPart;
        this.treeKey = treeKey;
        context = activity.getApplicationContext();
        RelativeLayout relativeLayout = (RelativeLayout) autoCompleteTV.getParent();
        pb = (ProgressBar) relativeLayout.getChildAt(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Records the picked item and cancels in-flight lookups, so a late response cannot reopen the
     * drop-down over the choice.
     */
    public GeoObject GeoObjectClick(AdapterView<?> parent, View view, int position, long id) {
        selectedGeoObject = (GeoObject) parent.getItemAtPosition(position);
        if (client != null)
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals("addressRequest")) {
                    call.cancel();
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        return selectedGeoObject;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        pb.onVisibilityAggregated(false);
        int n = 0;
        // A one-character text counts only if it parses to 1: "1" gives n = 1 and starts a lookup,
        // while "5" or a letter leaves no lookup; parse errors keep n at 0.
        if (s.length() == 1) {
            try {
                n = Integer.parseInt(s.toString());
                //Its a number
            } catch (Exception e) {
                //Not a number
            }
        }
        // A length different from the picked Name's trimmed length means the text was edited after
        // picking, so the pick and the changed flag are cleared.
        if (selectedGeoObject != null && s.length() != selectedGeoObject.Name.trim().length()) {
            selectedGeoObject = null;
            changed = false;
        }
        // Cancelled calls reach onFailure with isCanceled true, so they hide the spinner without a
        // toast.
        if (client != null)
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals("addressRequest")) {
                    call.cancel();
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        selectedGeoObject = null;
        // For example, "Ст" has length 2 and schedules a lookup.
        if (s.length() >= 2 || n == 1) {
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            // The task fires only after 700 ms without a qualifying edit. It runs on the Timer's
            // thread, so it moves to the UI thread before reading the field or touching views.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling after the single run ends the timer's thread.
                            timer.cancel();
                            // The client field now points at this client, so later edits or picks
                            // can cancel this call.
                            client = new OkHttpClient();
                            FormBody formBody = new FormBody.Builder()
                                    .add("address", autoCompleteTV.getText().toString().trim())
                                    .add("count", "5")
                                    .add("part", Integer.toString(addressPart))
                                    .add("TreeKey", treeKey)
                                    .build();
                            Request request = new Request.Builder()
                                    .url("https://app-backend.example/admission/FindAddressPart")
                                    .post(formBody)
                                    .tag("addressRequest")
                                    .build();
                            // The lookup is skipped when an item was picked between scheduling and
                            // firing.
                            if (selectedGeoObject == null) {
                                pb.setVisibility(View.VISIBLE);
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, final IOException e) {
                                        e.printStackTrace();
                                        // A cancelled call passes false, so the spinner hides
                                        // silently.
                                        lookupFailed(!call.isCanceled());
                                    }

                                    @Override
                                    public void onResponse(Call call, final Response response)
                                            throws IOException {
                                        if (response.isSuccessful()) {
                                            // The body is read here on OkHttp's callback thread
                                            // because string() blocks; parsing and view updates
                                            // run on the UI thread.
                                            final String myResponse = response.body().string();
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The same list is reused, cleared so each response
                                                        // replaces the previous suggestions.
                                                        geoObjectList.clear();
                                                        // Each element needs Id as an int, plus Name and
                                                        // TreeKey; a missing key throws JSONException and
                                                        // ends in lookupFailed(true).
                                                        requestAnswer = new JSONArray(myResponse);

                                                        for (int i = 0; i < requestAnswer.length(); i++) {
                                                            GeoObject geoObject = new GeoObject();
                                                            geoObject.Id = requestAnswer.getJSONObject(i).getInt("Id");
                                                            geoObject.Name = requestAnswer.getJSONObject(i).getString("Name");
                                                            geoObject.TreeKey = requestAnswer.getJSONObject(i).getString("TreeKey");
                                                            geoObjectList.add(geoObject);
                                                        }
                                                        adapter = new GeoObjectArrayAdapter(context, R.layout.application_list_item, geoObjectList);
                                                        autoCompleteTV.setAdapter(adapter);
                                                        autoCompleteTV.setDropDownBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.application_edit_text));
                                                        autoCompleteTV.showDropDown();
                                                        pb.setVisibility(View.INVISIBLE);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        lookupFailed(true);
                                                    }

                                                }
                                            });
                                        } else {
                                            // A non-success response is closed to release its
                                            // connection before the failure is reported.
                                            response.close();
                                            lookupFailed(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }, 700);
        }
    }

    /**
     * Hides the spinner of a lookup that brought no suggestions and, unless the lookup was
     * cancelled by a newer edit or a pick, tells the user so.
     */
    private void lookupFailed(final boolean tellUser) {
        // Posted to the UI thread because callers run on OkHttp's threads.
        activity.runOnUiThread(() -> {
            pb.setVisibility(View.INVISIBLE);
            if (tellUser)
                Toast.makeText(context, R.string.address_lookup_failed, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Affects only lookups fired afterward, since the form reads treeKey when the timer fires.
     */
    public void setTreeKey(String treeKey) {
        this.treeKey = treeKey;
    }

    public GeoObject GetGeoObject() {
        return selectedGeoObject;
    }

    /**
     * Sets the selection from outside; the next edit whose length differs from its Name clears it.
     */
    public void SetGeoObject(GeoObject geoObject) {
        selectedGeoObject = geoObject;
    }

    /**
     * Cancels a scheduled search; there is none when no search was ever scheduled.
     */
    public void StopRequest() {
        // This stops a pending lookup only; a request already sent is left running.
        if (timer != null) timer.cancel();
    }

    public void SetChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean GetChanged() {
        return changed;
    }


}
