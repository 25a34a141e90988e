/*
 * Runs the help tab as one ListView that switches between two adapters: the city list and the
 * chosen city's contact details. The first draw uses the contacts field, which is empty until
 * loaded. loadContacts then fetches the contacts JSON off the main thread, hands the reply to
 * ContactLocal and reloads from it. backToCities is enabled only while details are shown, so the
 * back key returns to the cities there and behaves normally on the city list. A tap on a detail
 * row becomes a dial, mail, web or map intent chosen by the row's tag.
 */
package com.e.ncfuadmission.ui.help;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.contact.ContactCityListAdapter;
import com.e.ncfuadmission.ui.contact.ContactListDetailAdapter;
import com.e.ncfuadmission.utils.datamodels.Contact;
import com.e.ncfuadmission.utils.datamodels.KeyValue;
import com.e.ncfuadmission.utils.localdata.ContactLocal;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Help tab: the admission office's cities (cached with ContactLocal); a city shows its contacts, and a contact
 * dials, mails, opens the site or the map by its KeyValue tag. Back (or the city title) returns to the cities.
 */
public class HelpFragment extends Fragment {

    /**
     * Captured in onCreateView and used later by the background task's callback and by the
     * adapters.
     */
    private Context context;
    private ContactLocal contactLocal;
    private ListView listView;
    private TextView cityTextView;
    private OnBackPressedCallback backToCities;

    private List<Contact> contacts = new ArrayList<>();
    private ContactListDetailAdapter contactListDetailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HelpViewModel helpViewModel = new ViewModelProvider(this).get(HelpViewModel.class);
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        context = getContext();
        contactLocal = new ContactLocal(context);

        final TextView textView = root.findViewById(R.id.text_help);
        helpViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);

        listView = root.findViewById(R.id.help_ListView);
        cityTextView = root.findViewById(R.id.help_city_textView);
        cityTextView.setOnClickListener(v -> showCities());
        // Created disabled; showContact switches it on and showCities switches it off again.
        backToCities = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                showCities();
            }
        };
        // Registered against the view lifecycle, so the callback goes away with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backToCities);

        // Draws the cities from whatever contacts holds now, before any network reply arrives.
        showCities();
        loadContacts();
        return root;
    }

    private void loadContacts() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // A network error or an IllegalStateException turns into a null reply instead
                    // of ending the task.
                    return new NetworkUtils().getResponse(context.getString(R.string.url_api_base)
                            + context.getString(R.string.url_api_contacts));
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String loadResult) {
                // Offline, the contacts saved last time are shown.
                contactLocal.savePreferences(loadResult);
                // Reads back whatever ContactLocal holds after the save; a null result leaves the
                // current list in place.
                List<Contact> saved = contactLocal.loadContactLocal();
                if (saved != null) {
                    contacts = saved;
                }
                // Redraws only while the fragment is attached and the city list is showing, so
                // someone reading a city's contacts is not sent back.
                if (isAdded() && !backToCities.isEnabled()) {
                    showCities();
                }
            }
        }.execute();
    }

    private void showCities() {
        backToCities.setEnabled(false);
        cityTextView.setVisibility(View.GONE);
        // A fresh adapter picks up a list that loadContacts has replaced; the position it reports
        // is an index into contacts.
        listView.setAdapter(new ContactCityListAdapter(context, contacts, this::showContact));
    }

    private void showContact(int position) {
        Contact contact = contacts.get(position);
        backToCities.setEnabled(true);
        cityTextView.setText(getString(R.string.help_back_to_cities, contact.city));
        cityTextView.setVisibility(View.VISIBLE);
        // The lambda reads the field when a row is tapped, by which point the field holds this
        // adapter.
        contactListDetailAdapter = new ContactListDetailAdapter(context, contact,
                pos -> onContactClick(contact, (KeyValue) contactListDetailAdapter.getItem(pos)));
        listView.setAdapter(contactListDetailAdapter);
    }

    private void onContactClick(Contact contact, KeyValue keyValue) {
        Intent intent;
        // Tags 1, 11 and 2 dial the value, 3 mails it, 8 and 9 open it as a URI, 10 opens the map,
        // and any other tag does nothing.
        switch (keyValue.getTag()) {
            case 1:
            case 11:
            case 2:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + keyValue.value));
                break;
            case 3:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + keyValue.value));
                break;
            case 8:
            case 9:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(keyValue.value));
                break;
            case 10:
                // Pins the map at the coordinates with the address as a label; for example, 45.0
                // and 41.9 with address Addr give geo:45.0,41.9?q=45.0%2C41.9(Addr).
                String place = contact.latitude + "," + contact.longitude;
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + place + "?q=" + Uri.encode(place + "(" + contact.address + ")")));
                break;
            default:
                return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.help_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
