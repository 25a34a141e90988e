/*
 * Draws the closed spinner and its dropdown through one method, so both show the same TextView:
 * the item's Name, blue for Id 0 and black otherwise.
 */
package com.e.ncfuadmission.ui.statements;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;

/**
 * Subject list of an exam row's spinner. Each entry (closed and dropdown) is a TextView with the subject's name;
 * the placeholder (Id 0) is drawn in blue.
 */
public class ExamArrayAdapter extends ArrayAdapter<StandartObject> {
    /**
     * Used to inflate rows and resolve colours.
     */
    private final Activity activity;

    public ExamArrayAdapter(Activity activity, int resource, ArrayList<StandartObject> items) {
        super(activity, resource, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a
        // newly inflated row.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(activity).inflate(R.layout.application_list_item, parent, false);
        StandartObject item = getItem(position);
        view.setText(item.Name);
        // The colour is set on every call, because a reused view may still carry the previous
        // item's colour.
        view.setTextColor(activity.getColor(item.Id == 0 ? R.color.button_blue : R.color.black));
        return view;
    }
}
