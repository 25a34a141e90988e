/*
 * Supplies GeoObject names to an AutoCompleteTextView and filters them by case-insensitive
 * substring. The constructor takes a snapshot of the given list in tempItems. performFiltering
 * scans that snapshot on the filter's worker thread, and publishResults, on the UI thread,
 * replaces the adapter's contents with the matches. ArrayAdapter keeps the list it is given, so
 * clear() and add() also change the caller's list, which items refers to as well.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.e.ncfuadmission.R;

import java.util.ArrayList;
import java.util.List;

public class GeoObjectArrayAdapter extends ArrayAdapter<GeoObject> {
    private Context context;
    private int textViewResourceId;
    private ArrayList<GeoObject> items,tempItems,suggestions;

    public GeoObjectArrayAdapter(Context context, int textViewResourceId, ArrayList<GeoObject> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        // copy of the source list, since clear() in publishResults empties the adapter's own list
        tempItems = new ArrayList<>(objects);
        suggestions = new ArrayList<>();
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.application_list_item, parent, false);
        }
        // Reads from items, the same list that clear() and add() change, so after filtering it
        // shows the matches; a null convertView is inflated fresh, and a reused one is rebound.
        GeoObject geoObject = items.get(position);
        if (geoObject != null) {
            TextView tvText = convertView.findViewById(R.id.name);
            if (tvText != null) {
                tvText.setText(geoObject.Name);
            }
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((GeoObject)resultValue).Name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint gives empty results with count 0, which publishResults ignores.
            // Matching lowercases both sides, so "ста" matches "Ставрополь".
            if(constraint != null) {
                // A new list for every pass: the previous pass's list may still be published on the
                // UI thread.
                suggestions = new ArrayList<>();
                for (GeoObject geoObject : tempItems) {
                    if(geoObject.Name.toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(geoObject);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<GeoObject> filterList = (ArrayList<GeoObject>) results.values;
            // A pass with no matches also leaves the current list on screen instead of emptying
            // it.
            if(results != null && results.count > 0) {
                clear();
                for (GeoObject geoObject : filterList) {
                    add(geoObject);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
