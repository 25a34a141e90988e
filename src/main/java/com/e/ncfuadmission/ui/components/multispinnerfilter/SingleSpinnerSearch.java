/*
 * Works as a single-choice picker drawn as a text view. setItems supplies the choices and a
 * listener and resets the text to the empty title. Each tap builds a new dialog over a working
 * copy of the items; the optional search box refilters that copy and the adapter together, so list
 * positions map straight onto it. Picking a row writes its name into the view and tells the
 * listener, and the clear button restores the empty title and calls onClear.
 */
package com.e.ncfuadmission.ui.components.multispinnerfilter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A one-choice spinner: shows the chosen item's name, or the empty title while nothing is chosen. A tap offers the
 * items in a dialog (with a search box when search is enabled); choosing one calls onItemsSelected, and the dialog's
 * clear button calls onClear.
 */
public class SingleSpinnerSearch extends AppCompatTextView {
    /**
     * Starts as an empty list, so a tap before setItems opens an empty dialog instead of failing.
     */
    private List<KeyPairBoolData> items = new ArrayList<>();
    private SingleSpinnerListener listener;
    /**
     * Read only while the dialog is built, so a change takes effect from the next tap.
     */
    private boolean searchEnabled;
    private String emptyTitle = "";

    public SingleSpinnerSearch(Context context) {
        this(context, null);
    }

    public SingleSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
        // The same title also heads the dialog and is restored by its clear button.
        setText(emptyTitle);
    }

    public void setItems(List<KeyPairBoolData> items, SingleSpinnerListener listener) {
        // The list is kept by reference; each dialog makes its own copy when it opens.
        this.items = items;
        this.listener = listener;
        setText(emptyTitle);
    }

    private void showDialog() {
        Context context = getContext();
        // A copy, because the search box clears and refills it while the full items list stays
        // intact.
        List<KeyPairBoolData> shown = new ArrayList<>(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names(shown));
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (searchEnabled) {
            EditText search = new EditText(context);
            search.setHint(R.string.spinner_search_hint);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Case-insensitive substring match under Locale.ROOT; for example, "bach"
                    // matches "Bachelor", and an empty query keeps every item.
                    String query = s.toString().toLowerCase(Locale.ROOT);
                    shown.clear();
                    for (KeyPairBoolData item : items) {
                        if (item.getName().toLowerCase(Locale.ROOT).contains(query)) {
                            shown.add(item);
                        }
                    }
                    // Refilling the adapter from shown keeps row i naming shown.get(i), which the
                    // click handler depends on.
                    adapter.clear();
                    adapter.addAll(names(shown));
                }
            });
            layout.addView(search);
        }
        layout.addView(listView);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(emptyTitle)
                .setView(layout)
                .setNeutralButton(R.string.spinner_clear, (d, which) -> {
                    // Clearing only resets the text and tells the listener; the items list is
                    // untouched.
                    setText(emptyTitle);
                    if (listener != null) {
                        listener.onClear();
                    }
                })
                .create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read from shown, not items, so a click on a filtered list picks the item
            // that was displayed.
            KeyPairBoolData item = shown.get(position);
            setText(item.getName());
            dialog.dismiss();
            // The listener is optional; without one, a pick only changes the text.
            if (listener != null) {
                listener.onItemsSelected(item);
            }
        });
        dialog.show();
    }

    /**
     * Yields names in the same order as the given items, so adapter rows line up with list
     * indexes.
     */
    private static List<String> names(List<KeyPairBoolData> items) {
        List<String> names = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
